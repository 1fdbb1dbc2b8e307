/*
 * Response wrapper holding one combined detail record under message.
 */
package cn.sylatec.happycase.model;

public class DetailResponse {
    public Detail message;
}
