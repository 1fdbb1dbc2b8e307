/*
 * Response wrapper holding one talk under item rather than message.
 */
package cn.sylatec.happycase.model;

public class MicroTalkResponse {
	public MicroTalk item;
}
