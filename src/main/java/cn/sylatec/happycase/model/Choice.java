/*
 * One answer option of a vote, with its vote count and percentage share.
 */
package cn.sylatec.happycase.model;

public class Choice {
    public String choice;
    public String choice_id;
    public int votes;
    public String tag;
    public String title;
    public String write_in;
    public int percentage;
}
