/*
 * Banner slide with its title, type, target nid or link, and image.
 */
package cn.sylatec.happycase.model;

public class Slide {
    public String title;
    public String type;
    public String nid;
    public String link;
    public String image_src;
}
