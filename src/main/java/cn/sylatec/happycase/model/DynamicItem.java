/*
 * Activity feed item whose content and avatar are exposed through derived getters.
 */
package cn.sylatec.happycase.model;

import com.google.gson.Gson;

public class DynamicItem {

	public boolean ask;
	public String date;
	public String infoUsername;
	private String infoAvatar;
	private String content;

	class DynamicItemContent {
		public String name;
		public String body;
	}

	;

	public String getContent() {
		// content holds JSON text that is parsed on each call; only its body field is returned.
		DynamicItemContent dynamicItemContent = new Gson().fromJson(content, DynamicItemContent.class);
		return dynamicItemContent.body;
	}


	public String getInfoAvatar() {
		// Result is the base from the happycase.server system property (or a built-in default),
		// then /avatars/48/, then the file name.
		return System.getProperty("happycase.server", "http://img.cdn.example") + "/avatars/48/" + infoAvatar;
	}

}
