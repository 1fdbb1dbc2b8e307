/*
 * Response holding the activity feed entries directly in an items list.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class DynamicItemResponse {
	public List<DynamicItem> items;
}
