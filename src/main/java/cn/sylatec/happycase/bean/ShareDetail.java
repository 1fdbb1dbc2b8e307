/*
 * Serializable holder of a share's title, link, image link, text, author and date, so it can be
 * passed in an Intent or Bundle.
 */
package cn.sylatec.happycase.bean;

import java.io.Serializable;

public class ShareDetail implements Serializable {

    private static final long serialVersionUID = 8034388857120247181L;
    public String title;
    public String url;
    public String imageUrl;
    public String content;
    public String author;
    public String date;
}
