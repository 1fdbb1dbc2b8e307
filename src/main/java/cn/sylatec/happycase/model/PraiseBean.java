/*
 * Outcome of a praise request with the new praise count and comment id.
 */
package cn.sylatec.happycase.model;

public class PraiseBean {
	public boolean success;
	public int status;
	public String praise_num;
	public String cid;
	public String msg;
}
