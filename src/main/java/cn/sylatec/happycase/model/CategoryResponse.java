/*
 * Response holding the full category list directly under the message field.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class CategoryResponse {
    public List<Category> message;
}
