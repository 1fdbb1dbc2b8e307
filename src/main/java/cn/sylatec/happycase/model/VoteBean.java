/*
 * Outcome of a vote request with the updated vote count and message.
 */
package cn.sylatec.happycase.model;

public class VoteBean {
	public boolean success;
	public int status;
	public String vote_num;
	public String msg;
}
