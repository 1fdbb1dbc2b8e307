/*
 * Wraps one page of debates, with total and limit, under message.
 */
package cn.sylatec.happycase.model;

public class DebateListResponse {
    public ListMessage<Debate> message;
}
