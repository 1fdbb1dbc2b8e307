/*
 * A single debate together with the request's success flag and status code.
 */
package cn.sylatec.happycase.model;

public class DebateResponse {
	public boolean success;
	public int status;
	public Debate message;
}
