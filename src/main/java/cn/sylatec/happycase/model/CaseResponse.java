/*
 * Wraps one page of cases, with total and limit, under message.
 */
package cn.sylatec.happycase.model;

public class CaseResponse {
    public ListMessage<Case> message;
}
