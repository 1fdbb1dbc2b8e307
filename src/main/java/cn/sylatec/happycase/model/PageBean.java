/*
 * Tracks paging: current page from 1, size 10, total items.
 */
package cn.sylatec.happycase.model;

public class PageBean {

    private int current = 1;
    private int total = 0;
    private int size = 10;

    public int getCurrent() {
        return current;
    }

    /**
     * Advances only while earlier pages hold fewer than total items; with size 10 and total 25,
     * current goes 1, 2, 3, then stays at 3.
     */
    public int getNextPage() {
        if (current * size < total) {
            current++;
        }
        return current;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    /**
     * True once current*size reaches total, so page 1 already counts as last when total is 0; a
     * negative total never counts.
     */
    public boolean isLastPage() {
        if (total >= 0) {
            if (current * size >= total) {
                return true;
            }
        }
        return false;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
