/*
 * Plain data holder for one article entry in a list.
 */
package cn.sylatec.happycase.model;

public class Article {
    public String title;
    public String nid;
    public String thumbnail;
    public String created;
}
