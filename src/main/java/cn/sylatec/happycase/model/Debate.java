/*
 * Debate topic with two opposing sides, each with a point, id, count and percentage, plus a
 * professor's comments and the user's support state.
 */
package cn.sylatec.happycase.model;

public class Debate {
    public String nid;
    public String title;
    public String thumbnail;
    public String summary;
    public String created;
    public String body;
    public String left_point;
    public String right_point;
    public String left_count;
    public String right_count;
    public String left_id;
    public String right_id;
    public String professor_name;
    public String professor_thumbnail;
    public String professor_comments;
    /**
     * The percentages are whole numbers, while the side counts are kept as strings.
     */
    public int left_percent;
    public int right_percent;
    public boolean is_open;
    public String support_type;
    public String comment_count;
    public boolean support_log;
}
