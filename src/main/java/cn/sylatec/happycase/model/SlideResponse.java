/*
 * Response holding the slide list directly under the message field.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class SlideResponse {
	public List<Slide> message;
}
