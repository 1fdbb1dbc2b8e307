/*
 * Wraps one page of comments, with total and limit, under message.
 */
package cn.sylatec.happycase.model;

public class CommentResponse{
    public ListMessage<Comment> message;
}
