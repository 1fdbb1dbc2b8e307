/*
 * Response wrapper carrying the vote results under the message field.
 */
package cn.sylatec.happycase.model;

public class ChoiceResponse {
    public ChoiceMessage message;
}
