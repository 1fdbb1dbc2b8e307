/*
 * Drives MainActivity's menu entries and the list screens they lead to under Robolectric, checking
 * which screen each tap starts and what the lists show against the StubServer. Each test builds an
 * activity, clicks a menu item through startWithMenu, and waits for rows with listWithRows or
 * until from ScreenTestBase. It then reads the intent queued on the application with nextStarted.
 * The happycase.server property, set by the base class before each test, is repointed in some
 * tests to make requests fail. Nothing posted to the main looper runs by itself, so frames or
 * until must follow any action whose effect arrives later.
 */
package cn.sylatec.happycase.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.ArticleDetailActivity;
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.activity.ChallengeDetailActivity;
import cn.sylatec.happycase.activity.ContentActivity;
import cn.sylatec.happycase.activity.DebateDetailActivity;
import cn.sylatec.happycase.activity.FavoriteActivity;
import cn.sylatec.happycase.activity.InterviewDetailActivity;
import cn.sylatec.happycase.activity.MainActivity;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CollectBean;
import cn.sylatec.happycase.model.Interview;
import cn.sylatec.happycase.provider.HappyCaseDbHelper;
import cn.sylatec.happycase.util.CollectManager;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.model.UserLoginBean;

/** The screens MainActivity's menu opens (debates, interviews, favourites, about, login) and the search results list. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends ScreenTestBase {

    /**
     * Builds and fully starts a MainActivity, then clicks the menu item through its shadow. A few
     * frames run so that the fragment or started intent the item produces is in place before the
     * caller looks.
     */
    private MainActivity startWithMenu(int item) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        frames();
        return main;
    }

    @Test
    public void debateRowOpensTheDebateAndTakesASideOnce() throws Exception {
        // Logs in with AuthRequests against the server and stores the token and user info, so the
        // session holds a user before the debate list is opened.
        UserLoginBean user = AuthRequests.login(app, "doctor", "password123", null).execute().body();
        SsoSessionManager.getInstance(app).saveToken(user.token);
        SsoSessionManager.getInstance(app).saveUserInfo(user);
        MainActivity main = startWithMenu(R.id.menu_debate);
        // 2 debates + footer
        ListView list = listWithRows(main.findViewById(android.R.id.content), R.id.listview, 3);
        // The two debates sit at positions 0 and 1, so clicking position 1 must start
        // DebateDetailActivity with the second debate's nid, 4002.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("4002", nextStarted(DebateDetailActivity.class).getStringExtra("nid"));

        // With the property on the /broken path, the first yes tap's request fails. The wait only
        // requires the latest dialog to be dismissed, so the failure path must close it.
        System.setProperty("happycase.server", server.url() + "/broken");
        list.getChildAt(0).findViewById(R.id.debate_list_item_yes_btn).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the server address restored, the same tap succeeds and the success toast is
        // awaited.
        System.setProperty("happycase.server", server.url());
        list.getChildAt(0).findViewById(R.id.debate_list_item_yes_btn).performClick();
        until(() -> "发表观点成功".equals(ShadowToast.getTextOfLatestToast()));
        frames();
        // A second choice on the same row, now the no button, is refused at once with a toast and
        // no wait. Two toasts in all also shows that the failed request showed none.
        list.getChildAt(0).findViewById(R.id.debate_list_item_no_btn).performClick();
        assertEquals("已经支持过了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void interviewRowOpensTheInterview() throws Exception {
        MainActivity main = startWithMenu(R.id.menu_interview);
        ListView list = listWithRows(main.findViewById(android.R.id.content), R.id.listview, 3);
        // The second row's click passes its Interview as the parcelable extra bean, and its uri
        // shows which row was chosen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Interview interview = nextStarted(InterviewDetailActivity.class).getParcelableExtra("bean");
        assertEquals("xiaochuan/2015", interview.uri);
    }

    @Test
    public void aboutShowsTheText() throws Exception {
        MainActivity main = startWithMenu(R.id.menu_about);
        // Robolectric only records started activities, so ContentActivity is built from the queued
        // intent here. Only the start and end of its text are compared.
        ContentActivity about = Robolectric.buildActivity(ContentActivity.class, nextStarted(ContentActivity.class)).setup().get();
        String text = ((TextView) about.findViewById(R.id.content_contentView)).getText().toString().trim();
        assertTrue(text, text.startsWith("乐享病例App") && text.endsWith("本活动未获授权，不可转发。"));
    }

    @Test
    public void loginOpensTheSignInScreen() throws Exception {
        startWithMenu(R.id.menu_login);
        // Only the target class of the started intent is checked.
        nextStarted(SSOActivity.class);
    }

    @Test
    public void favouritesListOpenAndRemoveByLongPress() throws Exception {
        // Nulls the static instance of HappyCaseDbHelper so a new helper opens this test's
        // database, leaving favourites from earlier tests out of the lists.
        Field instance = HappyCaseDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Two favourites of type 1 appear in tab 0, one of type 2 in tab 1 and one of type 3 in
        // tab 2, as the clicks below expect.
        CollectManager.toggleCollect(app, 1, "1001", "胸痛三小时的中年男性");
        CollectManager.toggleCollect(app, 1, "1002", "反复心悸的年轻女性");
        CollectManager.toggleCollect(app, 2, "2001", "这张心电图提示什么？");
        CollectManager.toggleCollect(app, 3, "3001", "心电图快速阅读十步法");
        MainActivity main = startWithMenu(R.id.menu_favorite);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, nextStarted(FavoriteActivity.class)).setup().get();
        frames();

        ListView cases = find(showTab(favorites, 0), ListView.class);
        assertEquals(2, cases.getAdapter().getCount());
        // Newest first: row 0 is 1002, which was added after 1001.
        cases.performItemClick(cases.getChildAt(0), 0, 0);
        assertEquals("1002", nextStarted(CaseDetailActivity.class).getStringExtra("nid"));

        // Long-pressing row 1, which is 1001, must raise the confirmation dialog. Its positive
        // button removes that favourite and leaves only 1002 in the adapter.
        longPress(cases, cases.getChildAt(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消此收藏吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        assertEquals(1, cases.getAdapter().getCount());
        assertEquals("1002", ((CollectBean) cases.getItemAtPosition(0)).collectId);

        // The other tabs are reached by tapping the strip, and the single row in each opens the
        // detail screen for that type with its id.
        ListView challenges = find(showTab(favorites, 1), ListView.class);
        challenges.performItemClick(challenges.getChildAt(0), 0, 0);
        assertEquals("2001", nextStarted(ChallengeDetailActivity.class).getStringExtra("nid"));
        ListView articles = find(showTab(favorites, 2), ListView.class);
        articles.performItemClick(articles.getChildAt(0), 0, 0);
        assertEquals("3001", nextStarted(ArticleDetailActivity.class).getStringExtra("nid"));
    }

    @Test
    public void searchResultsForAnIdAndNoResults() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist before listWithRows starts
        // polling. Three rows include any header or footer.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchCaseListFragment.newInstance("冠心病")).commitNow();
        ListView list = listWithRows(host.getWindow().getDecorView(), R.id.listview, 3);
        assertEquals("1007", ((Case) list.getItemAtPosition(1)).nid);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1007", nextStarted(CaseDetailActivity.class).getStringExtra("nid"));

        // A second host with a term that has no match must end in the empty-result toast rather
        // than rows.
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        other.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SearchCaseListFragment.newInstance("9999")).commitNow();
        until(() -> "无搜索结果！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuListsStopLoadingOnAnErrorStatusOrNoNetwork() throws Exception {
        // Two failures are tried in turn: an error reply from the server's /broken path, and port
        // 1 on the loopback address, where the test expects the connection to be refused.
        for (String url : new String[] {server.url() + "/broken", "http://127.0.0.1:1"}) {
            System.setProperty("happycase.server", url);
            // New fragments are made on each pass, because each one is added to its own new host.
            Fragment[] lists = {new DebateListFragment(), new InterviewListFragment(), SearchCaseListFragment.newInstance("冠心病")};
            for (Fragment list : lists) {
                FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
                SwipeRefreshLayout refresh = host.findViewById(R.id.swipe_refresh_layout);
                // Passing needs only the refresh indicator to stop. If a failure leaves it
                // spinning, the five-second limit in until fails the test.
                until(() -> !refresh.isRefreshing());
            }
        }
    }

    @Test
    public void webPageKeepsLinksWithTelInsideAndBackStepsOncePerPress() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WebFragment.newInstance(server.url() + "/pages/cap.html", "")).commitNow();
        WebView view = host.findViewById(R.id.web_webview);
        String hotel = server.url() + "/pages/hotel.html";
        // The hotel address contains the letters tel. It must still be loaded in this WebView,
        // with no activity started, instead of being handed elsewhere.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, hotel));
        assertEquals(hotel, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Three pages in the history: one press steps back one page.
        for (String page : new String[] {"cap", "hotel", "stroke"}) shadowOf(view).pushEntryToHistory(page);
        // Robolectric's WebView passes no key to its listener, so the listener is called as a WebView would.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // A down and then an up of the back key, as a real press delivers them, must lead to
        // exactly one goBack call.
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    /**
     * Touches 10 pixels inside the row and advances the paused looper by one second, longer than
     * the platform's long-press timeout, so the list's long-click fires. The up event then carries
     * an event time one second later.
     */
    private static void longPress(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        int x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }
}
