/*
 * Category entry with a name, id, total count and its subcategories.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class Category {
    public String name;
    public String tid;
    public int total;
    public List<SubCategory> sub;

}
