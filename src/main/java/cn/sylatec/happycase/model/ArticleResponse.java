/*
 * Wraps one page of articles, with total and limit, under message.
 */
package cn.sylatec.happycase.model;

public class ArticleResponse {
    public ListMessage<Article> message;
}
