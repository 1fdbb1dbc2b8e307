/*
 * Data holder for a challenge list entry with thumbnail and vote count.
 */
package cn.sylatec.happycase.model;

public class Challenge {
    public String nid;
    public String title;
    public String thumbnail;
    public String vote_count;
}
