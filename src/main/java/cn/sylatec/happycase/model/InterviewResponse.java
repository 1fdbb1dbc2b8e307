/*
 * Wraps one page of interviews, with total and limit, under message.
 */
package cn.sylatec.happycase.model;

public class InterviewResponse {
	public ListMessage<Interview> message;
}
