/*
 * Tests the comment editor, CommentSendActivity, as it is reached from the case screen for item
 * 1001 and from an interview. Every path goes through the editor's send menu item: an accepted
 * post finishes the editor with a success toast, while empty text is refused and the editor stays
 * open. Written comments and replies are read back through the API or from the case screen's
 * adapter, and likes are checked for failure, success and repetition. The interview path posts to
 * the talk's dialog through the SNS API. The last test points the server at a broken path to see
 * how each path behaves on failure.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.DynamicItem;
import cn.sylatec.happycase.network.ApiFactory;

/** Writing, replying to and liking comments on a case, and an interview comment. */
public class CommentsTest extends ScreenTest {

    /**
     * Waits for the comment adapter rather than the spinner, because the tests below need rows to
     * click.
     */
    private CaseDetailActivity openCase() throws Exception {
        login();
        CaseDetailActivity a = open(CaseDetailActivity.class, "nid", "1001");
        waitFor(() -> rows(a) != null);
        return a;
    }

    /**
     * Opens the editor with the given intent, types the text and taps send. A successful post
     * finishes the activity and leaves the success toast, which this method asserts, so a caller
     * only gets the activity back after a post was published.
     */
    private CommentSendActivity send(Intent intent, String text) throws Exception {
        CommentSendActivity send = open(CommentSendActivity.class, intent);
        ((EditText) send.findViewById(R.id.comment_send_edit)).setText(text);
        shadowOf(send).clickMenuItem(R.id.comment_menu_send);
        waitFor(send::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        return send;
    }

    @Test
    public void emptyCommentRefusedThenCommentWritten() throws Exception {
        CaseDetailActivity a = openCase();
        shadowOf(a).clickMenuItem(R.id.detail_menu_comment);
        // The menu item starts the editor rather than posting directly. started takes that intent
        // off the queue so the same intent can be reused below.
        Intent intent = started(CommentSendActivity.class);
        assertEquals("1001", intent.getStringExtra("nid"));

        CommentSendActivity empty = open(CommentSendActivity.class, intent);
        ((EditText) empty.findViewById(R.id.comment_send_edit)).setText("   ");
        // Whitespace-only text counts as empty: the refusal toast appears and the editor does not
        // finish.
        shadowOf(empty).clickMenuItem(R.id.comment_menu_send);
        idle();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        send(intent, "心电图很典型");
        // Reads back the first comment of page 1 through the API to prove the post reached the
        // server as a top-level comment with pid 0.
        Comment written = api().getCommentList("1001", 1, "doctor", new HashMap<>()).execute().body().message.list.get(0);
        assertEquals("心电图很典型", written.body);
        assertEquals("0", written.pid);
    }

    @Test
    public void replyLandsUnderItsCommentAndALikeCountsOnce() throws Exception {
        CaseDetailActivity a = openCase();
        CommentAdapter comments = rows(a);
        ListView list = a.findViewById(R.id.detail_comment_list);

        // The reply button on row 0 starts the editor with that comment's id, 3, as pid.
        click(comments.getView(0, null, list).findViewById(R.id.reply));
        Intent reply = started(CommentSendActivity.class);
        assertEquals("3", reply.getStringExtra("pid"));
        CommentSendActivity send = send(reply, "按血压和尿量");
        // The hint names the author of the comment being replied to and can still be read after
        // the editor has finished.
        assertEquals("回复:reader", ((EditText) send.findViewById(R.id.comment_send_edit)).getHint().toString());
        // The reply is appended to the parent's children in the adapter with no reload, while row
        // 1 keeps its one existing child.
        List<Comment> replies = comments.getItem(0).children;
        assertEquals("按血压和尿量", replies.get(replies.size() - 1).body);
        assertEquals(1, comments.getItem(1).children.size());
        // A fresh getView for row 0 shows the child list, with the reply as its last child.
        ViewGroup shown = comments.getView(0, null, list).findViewById(R.id.child_list);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("按血压和尿量", text(shown.getChildAt(shown.getChildCount() - 1), R.id.content));

        View like = comments.getView(1, null, list).findViewById(R.id.like);
        // With the server broken the like request fails and if_praise stays false; settle waits
        // because nothing on the screen changes.
        System.setProperty("happycase.server", server.url() + "/broken");
        click(like);
        settle();
        assertFalse(comments.getItem(1).if_praise);
        System.setProperty("happycase.server", server.url());
        // Once the server is back, the like succeeds: row 1's count shows 3 and if_praise becomes
        // true. A second click is refused with the already-liked toast and praise_num stays 3, so
        // a like counts only once.
        click(like);
        waitForToast("点赞成功");
        assertEquals("3", text(comments.getView(1, null, list), R.id.like));
        assertTrue(comments.getItem(1).if_praise);
        click(like);
        waitForToast("您已经赞过了");
        assertEquals("3", comments.getItem(1).praise_num);
    }

    @Test
    public void interviewCommentIsPublishedToTheTalk() throws Exception {
        login();
        Intent intent = new Intent(app, CommentSendActivity.class).putExtra("isInterview", true).putExtra("nid", "801");
        CommentSendActivity send = send(intent, "利尿剂如何调整？");
        // An interview post finishes with result code 1001 and lands in the talk's dynamic items,
        // read through the SNS API, rather than in case comments; the new entry comes last.
        assertEquals(1001, shadowOf(send).getResultCode());
        List<DynamicItem> dialog = ApiFactory.createSnsApi(app).getDynamicItems(801, null).execute().body().items;
        assertEquals("利尿剂如何调整？", dialog.get(dialog.size() - 1).getContent());
    }

    @Test
    public void serverErrorsOnSendingCrashNothing() throws Exception {
        login();
        // The broken path makes the case-comment send fail, yet the editor still finishes, as it
        // does on a network failure.
        System.setProperty("happycase.server", server.url() + "/broken");
        CommentSendActivity a = open(CommentSendActivity.class, "nid", "1001");
        ((EditText) a.findViewById(R.id.comment_send_edit)).setText("心电图很典型");
        shadowOf(a).clickMenuItem(R.id.comment_menu_send);
        waitFor(a::isFinishing); // as when the network fails

        Intent intent = new Intent(app, CommentSendActivity.class).putExtra("isInterview", true).putExtra("nid", "801");
        CommentSendActivity b = open(CommentSendActivity.class, intent);
        ((EditText) b.findViewById(R.id.comment_send_edit)).setText("利尿剂如何调整？");
        shadowOf(b).clickMenuItem(R.id.comment_menu_send);
        // On the interview path the progress dialog is dismissed after the error, but the editor
        // stays open, unlike the case path above.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(b.isFinishing());
    }
}
