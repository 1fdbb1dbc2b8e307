/*
 * Generic outcome of a request: status code, success flag and text message.
 */
package cn.sylatec.happycase.model;

public class CommonResponse {
	public int status;
	public boolean success;
	public String message;
}
