/*
 * Drives LoadMoreListView through manual measure and layout passes to check its paging. A layout
 * with the list end in view calls the load-more listener once and shows a footer spinner. Later
 * layouts do not call it again until onLoadMoreComplete, which hides the spinner. A completion
 * that added no rows does not lead to another call.
 */
package cn.sylatec.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {
    /**
     * This counts listener calls; it is a field because the lambda cannot change a local variable.
     */
    private int asked;

    @Test
    public void asksOnceWhenTheEndShowsAndAgainOnlyAfterNewRows() {
        LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(() -> asked++);
        // Position 3, one past the three rows, is the footer the list shows after the adapter's
        // rows; its first child is the view whose visibility is checked.
        View spinner = ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0);

        layOut(list);
        assertEquals(1, asked);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        rows.add("d");
        adapter.notifyDataSetChanged();
        layOut(list);
        assertEquals("not again while loading", 1, asked);

        // The answer's rows are in and the end is still in view: ask for the next page.
        list.onLoadMoreComplete();
        assertEquals(View.GONE, spinner.getVisibility());
        layOut(list);
        assertEquals(2, asked);
        // An answer with no new rows: no asking in a loop.
        list.onLoadMoreComplete();
        layOut(list);
        assertEquals(2, asked);
    }

    /**
     * requestLayout comes first so each pass lays the list out again even when its size is
     * unchanged. The fixed 480 by 2000 size leaves all rows and the footer in view.
     */
    private static void layOut(View list) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
