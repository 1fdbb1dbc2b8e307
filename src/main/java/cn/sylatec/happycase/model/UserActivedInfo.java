/*
 * Holds the single actived flag reported for a user.
 */
package cn.sylatec.happycase.model;

public class UserActivedInfo {
	public boolean actived;
}
