/*
 * Comment fields plus the request outcome, filled by CommentDeserializer from one response.
 */
package cn.sylatec.happycase.model;

public class CommentBean extends Comment {
	public boolean success;
	public String msg;
	public int status;
}
