/*
 * Plain holder of three public string fields, with no behaviour.
 */
package cn.sylatec.happycase.model;

/**
 * Subcategory of a Category; total is a String so that it can be shown with setText.
 */
public class SubCategory {
    public String name;
    public String tid;
    public String total;
}
