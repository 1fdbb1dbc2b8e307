/*
 * Response wrapper with the user's actived flag under items.
 */
package cn.sylatec.happycase.model;

public class UserResponse {
	public UserActivedInfo items;
}
