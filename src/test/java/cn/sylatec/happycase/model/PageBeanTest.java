/*
 * A total of 25 gives three pages: getNextPage steps from 1 to 2 to 3 and then keeps returning 3.
 */
package cn.sylatec.happycase.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PageBeanTest {

    @Test
    public void pagesStopAtTheLastOneOfTheItemCount() {
        PageBean page = new PageBean();
        page.setTotal(25);
        assertEquals(2, page.getNextPage());
        assertEquals(3, page.getNextPage());
        assertTrue(page.isLastPage());
        assertEquals(3, page.getNextPage());
    }
}
