/*
 * Id and title of one saved item, as CollectManager reads it back.
 */
package cn.sylatec.happycase.model;

public class CollectBean {
    public String collectId;
    public String collectTitle;
}
