/*
 * Comment with author, praise state and a list of child comments, so replies nest as a tree.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class Comment {
	public String body;
	public String name;
	public String userface;
	public String created;
	public String nid;
	public String pid;
	public String cid;
	public boolean if_praise;
	public String praise_num;
	public List<Comment> children;
}
