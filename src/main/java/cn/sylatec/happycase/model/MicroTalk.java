/*
 * Short talk record that bundles the talk itself (title, subject, url, uri, time) with its
 * author's profile: name, avatar, city, role flags and status codes.
 */
package cn.sylatec.happycase.model;

public class MicroTalk {
	public String title;
	public int id;
	public int userId;
	public String url;
	public int infoStatus;
	public String subject;
	public String city;
	public int doctorStatus;
	public String section;
	public int status;
	public int infoUserId;
	public boolean orgUser;
	public boolean doctor;
	public String uri;
	public String infoUsername;
	public int followerCount;
	public boolean expert;
	public String time;
	public String description;
	public int expertStatus;
	public boolean expertUser;

	public String infoAvatar;
}
