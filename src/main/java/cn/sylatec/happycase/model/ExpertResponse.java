/*
 * Wraps one page of expert commentaries, with total and limit.
 */
package cn.sylatec.happycase.model;

public class ExpertResponse {
    public ListMessage<CommentExpert> message;

}
