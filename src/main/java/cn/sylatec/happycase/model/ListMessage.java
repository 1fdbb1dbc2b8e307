/*
 * Generic page of items: the list, the overall total and the page limit.
 */
package cn.sylatec.happycase.model;

import java.util.List;

public class ListMessage<T> {
    public int total;
    public List<T> list;
    public int limit;

}
