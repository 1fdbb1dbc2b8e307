/*
 * Response wrapper with a single expert commentary under message.
 */
package cn.sylatec.happycase.model;

public class CommentExpertResponse {
    public CommentExpert message;
}
