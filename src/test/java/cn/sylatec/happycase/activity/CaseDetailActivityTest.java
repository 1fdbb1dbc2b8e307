/*
 * Checks the case detail screen against the StubServer: the header fields and nested comments, the
 * picture gallery and its remembered page, voting, and that failing requests leave the screen
 * usable. Tests wait for the comment adapter before looking at comments, because the case and its
 * comments arrive separately.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.model.CaseDetail;

public class CaseDetailActivityTest extends ScreenTest {

    private CaseDetailActivity openCase() throws Exception {
        CaseDetailActivity a = open(CaseDetailActivity.class, "nid", "1001");
        waitFor(() -> rows(a) != null);
        return a;
    }

    @Test
    public void headerCommentsWithRepliesAndPicturesRemembered() throws Exception {
        CaseDetailActivity a = openCase();
        assertEquals("胸痛三小时的中年男性", text(a, R.id.case_detail_title));
        assertTrue(text(a, R.id.case_detail_content).contains("急性下壁心肌梗死"));
        assertEquals("点评专家：王教授", text(a, R.id.case_detail_header_expert_info));
        assertEquals("12票", text(a, R.id.case_detail_vote_num));
        assertEquals("全部评论（3）", text(a, R.id.case_detail_comment_count));

        CommentAdapter comments = rows(a);
        // The header total and the adapter's row count differ. Replies are not rows of their own
        // but views inside a row's child_list, as the second row's two replies show.
        assertEquals(2, comments.getCount());
        assertEquals("3", comments.getItem(0).cid);
        ListView list = a.findViewById(R.id.detail_comment_list);
        ViewGroup replies = comments.getView(1, null, list).findViewById(R.id.child_list);
        assertEquals(2, replies.getChildCount());
        View reply = replies.getChildAt(1);
        assertEquals("同意，V4R很关键。", text(reply, R.id.content));
        // Replies carry no reply button of their own.
        assertEquals(View.GONE, reply.findViewById(R.id.reply).getVisibility());

        View ppt = a.findViewById(R.id.case_detail_image);
        assertEquals(View.VISIBLE, ppt.getVisibility());
        click(ppt);
        Intent gallery = started(ViewPicturesActivity.class);
        CaseDetail bean = gallery.getParcelableExtra("bean");
        assertEquals(3, bean.ppt_images.length);
        ViewPager pager = open(ViewPicturesActivity.class, gallery).findViewById(R.id.view_pictures_pager);
        assertEquals(0, pager.getCurrentItem());
        // Moving to the third page and then opening the gallery again with the same intent must
        // start on that page, so the position outlives the activity.
        pager.setCurrentItem(2);
        idle();
        pager = open(ViewPicturesActivity.class, gallery).findViewById(R.id.view_pictures_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void voteShowsServerMessageAndCountsOnce() throws Exception {
        // Voting needs a logged-in user, so login runs before the case opens. The first vote shows
        // the server's message and raises 12 to 13; the second shows the refusal and leaves the
        // count alone.
        login();
        CaseDetailActivity a = openCase();
        View vote = a.findViewById(R.id.case_detail_vote_btn);
        click(vote);
        waitForToast("投票成功");
        assertEquals("13票", text(a, R.id.case_detail_vote_num));
        click(vote);
        waitForToast("您已经投过票了");
        assertEquals("13票", text(a, R.id.case_detail_vote_num));
    }

    @Test
    public void serverErrorsStopTheSpinnerAndCrashNothing() throws Exception {
        System.setProperty("happycase.server", server.url() + "/broken");
        CaseDetailActivity a = open(CaseDetailActivity.class, "nid", "1001");
        loaded(a);
        click(a.findViewById(R.id.case_detail_vote_btn)); // no case to vote on yet

        System.setProperty("happycase.server", server.url());
        // Only create() runs against the working server. Switching the property before start() is
        // what separates the good request from the failing ones.
        ActivityController<CaseDetailActivity> c = Robolectric.buildActivity(CaseDetailActivity.class,
                new Intent(app, CaseDetailActivity.class).putExtra("nid", "1001")).create();
        System.setProperty("happycase.server", server.url() + "/broken"); // the case comes; its comments and the vote get errors
        CaseDetailActivity b = c.start().resume().visible().get();
        loaded(b);
        settle();
        assertEquals(null, rows(b));
        View form = b.findViewById(R.id.case_detail_vote_layout);
        click(b.findViewById(R.id.case_detail_vote_btn));
        // A failed vote shows the vote form again, and the count stays at the server's 12.
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("12票", text(b, R.id.case_detail_vote_num));
        // The controller is destroyed explicitly because it was built here by hand.
        c.destroy();
    }
}
