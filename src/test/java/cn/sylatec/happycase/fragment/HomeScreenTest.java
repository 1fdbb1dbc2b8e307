/*
 * Tests the start screen through MainActivity and its four tabs: the featured list with its banner
 * row and footer, the category tree, the expert list and the article list. Row counts include the
 * extra rows, so the featured list's first page is 12 rows, a banner, 10 cases and a footer, and
 * each further page adds its cases before the footer. Paging is driven by selecting rows near the
 * end, and the tests check that it stops on the last page, retries a failed page and restarts
 * after a pull to refresh. Each list fragment is also hosted alone and pointed at an error status
 * or an unreachable address to check that its refresh spinner stops.
 */
package cn.sylatec.happycase.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.ArticleDetailActivity;
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.activity.CaseListActivity;
import cn.sylatec.happycase.activity.ChallengeDetailActivity;
import cn.sylatec.happycase.activity.CommentExpertDetailActivity;
import cn.sylatec.happycase.activity.DebateDetailActivity;
import cn.sylatec.happycase.activity.MainActivity;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CommentExpert;

/** The start screen: home tabs, the featured list with its banner, the category tree, experts and articles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ScreenTestBase {

    /**
     * The controller is not kept, so this activity is never destroyed here.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void featuredTabOpensARowAndASlideOfEachType() throws Exception {
        MainActivity main = start();
        // The tab strip is the first child of the tabs view, and its children are the four tab
        // labels in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"精彩病例", "病例分类", "点评专家", "知识荟萃"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText());

        // banner row + first page of 10 + footer
        ListView list = listWithRows(main.getWindow().getDecorView(), R.id.listview, 12);
        // Position 0 is the banner row, so position 1 is the first case, 1001.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1001", nextStarted(CaseDetailActivity.class).getStringExtra("nid"));

        InfiniteIndicatorLayout banner = main.findViewById(R.id.indicator_default_circle);
        ViewPager slides = (ViewPager) banner.getChildAt(0);
        // Waits for all seven banner slides to load.
        until(() -> slides.getAdapter().getCount() == 7);
        Object[][] opens = {{CaseDetailActivity.class, "1001"}, {ChallengeDetailActivity.class, "2001"},
                {ArticleDetailActivity.class, "3001"}, {DebateDetailActivity.class, "4001"},
                {ArticleDetailActivity.class, "3002"}, {ArticleDetailActivity.class, "3003"}, {ArticleDetailActivity.class, "3004"}};
        for (int i = 0; i < opens.length; i++) {
            // Shows slide i without animation, then measures and lays out the pager at its own
            // size so that the current page sits at the scroll offset before the page there is
            // clicked.
            slides.setCurrentItem(i, false);
            slides.measure(View.MeasureSpec.makeMeasureSpec(slides.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(slides.getHeight(), View.MeasureSpec.EXACTLY));
            slides.layout(slides.getLeft(), slides.getTop(), slides.getRight(), slides.getBottom());
            pageAt(slides, slides.getScrollX()).performClick();
            assertEquals(opens[i][1], nextStarted((Class<?>) opens[i][0]).getStringExtra("nid"));
        }
    }

    @Test
    public void featuredListLoadsMoreUpToTheLastPageAndRefreshStartsOver() throws Exception {
        MainActivity main = start();
        ListView list = listWithRows(main.getWindow().getDecorView(), R.id.listview, 12);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        assertFalse(refresh.isRefreshing());

        // Scrolling to the last row asks for page 2; its 2 cases are appended.
        list.setSelection(10);
        // 14 rows are the banner, 12 cases and the footer; position 12 is the last case of page 2,
        // 1012.
        until(() -> list.getAdapter().getCount() == 14);
        assertEquals("1012", ((Case) list.getItemAtPosition(12)).nid);
        // At the end of the last page nothing more comes, and the footer spinner stops.
        list.setSelection(0);
        frames();
        list.setSelection(12);
        frames();
        assertEquals(14, list.getAdapter().getCount());
        // The footer is the adapter's last item, and its spinner is the first child of the footer
        // view.
        assertEquals(View.GONE, footerSpinner(list).getVisibility());

        // Pull to refresh: the list goes back to page 1, and the next load-more asks for page 2 again.
        list.setSelection(0);
        frames();
        // Drags from the first case row down 300 pixels in 10-pixel steps, far enough for
        // SwipeRefreshLayout to start refreshing.
        pullDown(main, list.getChildAt(1));
        assertTrue(refresh.isRefreshing());
        // The pull's listener runs when the spinner's animation ends, which Robolectric doesn't draw,
        // so the fragment's refresh is called as that listener would.
        Fragment home = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof FeaturedCaseListFragment) ((FeaturedCaseListFragment) tab).refresh();
        }
        // A refresh goes back to page 1 (12 rows) and stops the spinner, and the next load-more
        // gives 14 rows again, so the page counter was reset.
        until(() -> list.getAdapter().getCount() == 12 && !refresh.isRefreshing());
        list.setSelection(10);
        until(() -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void categoryTreeOpensTheCasesOfACategory() throws Exception {
        MainActivity main = start();
        // Tab 1 holds the expandable category tree; four collapsed groups give four child views.
        ExpandableListView tree = find(showTab(main, 1), ExpandableListView.class);
        until(() -> tree.getExpandableListAdapter().getGroupCount() == 4 && tree.getChildCount() == 4);

        // Clicking a group that has subcategories starts nothing and only expands it.
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        frames();
        // 心血管内科 opened: its subcategories 冠心病 and 心律失常 follow it
        tree.performItemClick(tree.getChildAt(1), 1, 0);
        Intent sub = nextStarted(CaseListActivity.class);
        assertEquals("冠心病", sub.getStringExtra("name"));
        assertEquals("101", sub.getStringExtra("tid"));
        // 神经内科 has no subcategories, so it opens its own cases
        tree.performItemClick(tree.getChildAt(4), 4, 0);
        Intent group = nextStarted(CaseListActivity.class);
        assertEquals("30", group.getStringExtra("tid"));

        // Opens the case list from the subcategory intent; its title comes from name, and its
        // cases from tid.
        CaseListActivity cases = Robolectric.buildActivity(CaseListActivity.class, sub).setup().get();
        assertEquals("冠心病", cases.getTitle());
        // Three rows: two cases and a footer, with no banner in this list.
        ListView list = listWithRows(cases.getWindow().getDecorView(), R.id.listview, 3);
        assertEquals("1001", ((Case) list.getItemAtPosition(0)).nid);
        assertEquals("1007", ((Case) list.getItemAtPosition(1)).nid);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1007", nextStarted(CaseDetailActivity.class).getStringExtra("nid"));
    }

    @Test
    public void expertAndArticleRowsOpenTheirDetails() throws Exception {
        MainActivity main = start();
        // Expert rows start at position 0 with no banner, and the expert travels to the detail
        // screen as a parcelable.
        ListView experts = listWithRows(showTab(main, 2), R.id.listview, 3);
        experts.performItemClick(experts.getChildAt(0), 0, 0);
        CommentExpert expert = nextStarted(CommentExpertDetailActivity.class).getParcelableExtra("bean");
        assertEquals("6001", expert.nid);

        ListView articles = listWithRows(showTab(main, 3), R.id.listview, 5);
        // Five article rows; row 1 is the second article, 3002.
        articles.performItemClick(articles.getChildAt(1), 1, 1);
        assertEquals("3002", nextStarted(ArticleDetailActivity.class).getStringExtra("nid"));
    }

    @Test
    public void featuredListAsksAgainForAPageThatFailedAndIgnoresTheBannerRow() throws Exception {
        MainActivity main = start();
        ListView list = listWithRows(main.getWindow().getDecorView(), R.id.listview, 12);
        // Tapping the banner row opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Page 2 fails: the footer spinner stops, and page 2 is asked for again once the network is back.
        System.setProperty("happycase.server", "http://127.0.0.1:1");
        list.setSelection(10);
        frames();
        // A failed page stops the footer spinner and appends no rows.
        until(() -> footerSpinner(list).getVisibility() == View.GONE);
        System.setProperty("happycase.server", server.url());
        list.setSelection(0);
        frames();
        list.setSelection(10);
        // The retry asks for page 2 again, not page 3, so position 11, the first row of page 2, is
        // case 1011.
        until(() -> list.getAdapter().getCount() == 14);
        assertEquals("1011", ((Case) list.getItemAtPosition(11)).nid);
    }

    @Test
    public void homeListsStopLoadingOnAnErrorStatusOrNoNetwork() throws Exception {
        // Each list fragment runs against both failures: an error status from /broken, then no
        // connection at all.
        for (String url : new String[] {server.url() + "/broken", "http://127.0.0.1:1"}) {
            System.setProperty("happycase.server", url);
            Fragment[] lists = {new FeaturedCaseListFragment(), new CategoryFragment(), new CommentExpertFragment(),
                    new ArticleListFragment(), CaseListFragment.newInstance("101")};
            for (Fragment list : lists) {
                // A bare FragmentActivity hosts each fragment on its own; commitNow attaches it at
                // once, then its swipe spinner must stop.
                FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
                SwipeRefreshLayout refresh = host.findViewById(R.id.swipe_refresh_layout);
                until(() -> !refresh.isRefreshing());
                frames();
            }
        }
    }

    private static void pullDown(MainActivity main, View from) {
        // Events use window coordinates: the press starts 5 px below the top of the given view,
        // each move goes 10 px lower, and event times rise to match.
        int[] at = new int[2];
        from.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, at[1] + 5, 0));
        for (int y = 10; y <= 300; y += 10) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, at[1] + y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, at[1] + 300, 0));
    }

    private static View footerSpinner(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Builds a fresh view for the adapter's last item, the footer, so its spinner's visibility
        // can be read even when the row is off screen.
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }
}
