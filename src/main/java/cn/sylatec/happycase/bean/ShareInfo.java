/*
 * Serializable holder of a share's title, link, image link and text.
 */
package cn.sylatec.happycase.bean;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 1903602594931324488L;
    public String title;
    public String url;
    public String imageUrl;
    public String content;
}
