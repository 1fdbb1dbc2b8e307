/*
 * Login result with success flag, error code, actived state, username, token, sid, profile image,
 * message and ext.
 */
package cn.sylatec.happycase.model;

public class UserLoginInfo {

	public boolean success;
	public int error;
	public boolean isActived;
	public String username;
	public String token;
	public String sid;
	public String profile_img;
	public String message;
	public String ext;
}
