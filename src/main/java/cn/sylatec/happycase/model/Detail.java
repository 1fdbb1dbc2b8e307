/*
 * Single content detail that gathers fields seen across the case, vote and debate records: slides,
 * expert remarks, vote choices with the answer, and the left and right debate sides with a
 * professor's comments.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class Detail {

    public String nid;
    public String title;
    public String body;
    public String summary;
    public String vote_num;
    public String drug;
    public boolean form;
    public String[] ppts;
    public String ppt_thumbnail;
    public String diagnosis;
    public String recommentReason;
    public String expertName;
    public String expertComment;
    public String vote_nid;
    public String vote_state;
    public String answer;
    /**
     * Vote options for this item; each Choice carries its own vote count and percentage.
     */
    public List<Choice> choiceList;
    public String professor_name;
    public String professor_thumbnail;
    public String professor_comments;
    public String left_point;
    public String left_id;
    public String right_point;
    public String right_id;
    public String left_count;
    public String right_count;
    public int left_percent;
    public int right_percent;
    public String support_type;
    public String comment_count;
    public boolean support_log;

}
