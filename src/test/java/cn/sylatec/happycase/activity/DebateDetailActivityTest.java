/*
 * Tests the debate screen: the two sides with their counts and percentages, a side taken once, the
 * paged comment list with per-side label colours, and the poll dialog that sends a comment to the
 * chosen side. Each side has its own nid for comments, 4101 and 4102, while the debate itself is
 * opened by its own nid. Failure cases switch the happycase.server property between create and
 * start, so that some requests succeed and others fail.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.DebateCommentAdapter;
import cn.sylatec.happycase.model.Comment;

public class DebateDetailActivityTest extends ScreenTest {

    /**
     * loaded only waits for the detail spinner; comments may still be on their way.
     */
    private DebateDetailActivity openDebate(String nid) throws Exception {
        DebateDetailActivity a = open(DebateDetailActivity.class, "nid", nid);
        loaded(a);
        return a;
    }

    @Test
    public void bothSidesShownAndASideTakenOnce() throws Exception {
        login();
        DebateDetailActivity a = openDebate("4002");
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_comment_list).getVisibility());
        assertEquals("社区获得性肺炎是否常规使用激素？", text(a, R.id.debate_detail_title));
        assertEquals("应该使用", text(a, R.id.debate_list_item_yes_desc));
        assertEquals("不应常规使用", text(a, R.id.debate_list_item_no_desc));
        // Debate 4002 starts with no votes and no comments.
        assertEquals("0", text(a, R.id.debate_list_item_yes_num));
        assertEquals("全部评论（0）", text(a, R.id.debate_detail_comment_count));

        // Taking the yes side raises its count to 1, and the percentages are recomputed: 1 of 1
        // vote gives 100% yes and 0% no.
        click(a.findViewById(R.id.debate_list_item_yes_btn));
        waitForToast("发表观点成功");
        assertEquals("1", text(a, R.id.debate_list_item_yes_num));
        assertEquals("100%", text(a, R.id.debate_list_item_yes_percent));
        assertEquals("0%", text(a, R.id.debate_list_item_no_percent));

        // A reopened screen refuses a second side, even the other one, and leaves both counts as
        // they were.
        a = openDebate("4002");
        click(a.findViewById(R.id.debate_list_item_no_btn));
        waitForToast("已经支持过了");
        assertEquals("1", text(a, R.id.debate_list_item_yes_num));
        assertEquals("0", text(a, R.id.debate_list_item_no_num));
    }

    @Test
    public void commentsPagedAndThePollDialogCommentsOnTheChosenSide() throws Exception {
        // Seeds 11 top-level comments on nid 4101 through the API: pid stays 0 and comment_body is
        // replaced on each pass.
        Map<String, String> form = new HashMap<>();
        form.put("pid", "0");
        for (int i = 0; i < 11; i++) {
            form.put("comment_body", "no " + i);
            api().addComment("4101", form).execute();
        }
        DebateDetailActivity a = openDebate("4001");
        DebateCommentAdapter comments = rows(a);
        // The first page holds 10 comments, while the header count already reports all 13.
        waitFor(() -> comments.getCount() == 10);
        assertEquals("全部评论（13）", text(a, R.id.debate_detail_comment_count));
        ListView list = a.findViewById(R.id.detail_comment_list);
        // Scrolls in 200-pixel steps, at most 50 of them, until the last row is visible, which
        // triggers loading the next page of 3.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(200);
        waitFor(() -> comments.getCount() == 13);
        // Scrolls again so that the appended rows are laid out before each visible type label's
        // colour is checked.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView type = list.getChildAt(i).findViewById(R.id.debate_comment_list_item_type);
            // Header and footer children have no type label and are skipped.
            if (type == null) continue;
            // A label with the no-side text must use the no colour; every other label must use the
            // yes colour.
            int color = "反方".contentEquals(type.getText()) ? R.color.debate_no_color : R.color.debate_yes_color;
            assertEquals(app.getColor(color), type.getCurrentTextColor());
        }
        // Rows 11 and 12 are the fixture comments, one per side, so both labels are checked on
        // freshly built row views.
        assertEquals("症状重时介入更好。", ((Comment) comments.getItem(11)).body);
        assertEquals("正方", text(comments.getView(11, null, list), R.id.debate_comment_list_item_type));
        assertEquals("反方", text(comments.getView(12, null, list), R.id.debate_comment_list_item_type));

        // Confirming with the dialog's default choice sends the editor to nid 4102; picking the no
        // radio button sends it to 4101.
        assertEquals("4102", sideChosen(a, false).getStringExtra("nid"));
        assertEquals("4101", sideChosen(a, true).getStringExtra("nid"));
    }

    /** Opens the poll dialog from the menu, picks a side and confirms. */
    private Intent sideChosen(DebateDetailActivity a, boolean no) {
        shadowOf(a).clickMenuItem(R.id.detail_menu_comment);
        idle();
        // The poll dialog is taken to be the latest dialog Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (no) ((RadioButton) dialog.findViewById(R.id.debate_poll_no_radiobtn)).setChecked(true);
        click(dialog.findViewById(R.id.dialog_sure));
        return started(CommentSendActivity.class);
    }

    @Test
    public void serverErrorsStopTheSpinnerAndCrashNothing() throws Exception {
        System.setProperty("happycase.server", server.url() + "/broken");
        DebateDetailActivity a = openDebate("4002");
        shadowOf(a).clickMenuItem(R.id.detail_menu_comment); // no debate to comment on yet
        idle();
        // With no debate loaded, the menu item opens no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());

        System.setProperty("happycase.server", server.url());
        // The activity is built by hand so that the property can be switched between create and
        // start.
        ActivityController<DebateDetailActivity> c = Robolectric.buildActivity(DebateDetailActivity.class,
                new Intent(app, DebateDetailActivity.class).putExtra("nid", "4002")).create();
        System.setProperty("happycase.server", server.url() + "/broken"); // the debate comes; its comments and the vote get errors
        DebateDetailActivity b = c.start().resume().visible().get();
        loaded(b);
        click(b.findViewById(R.id.debate_list_item_yes_btn));
        settle();
        // The failed vote leaves the yes count at 0.
        assertEquals("0", text(b, R.id.debate_list_item_yes_num));
        // This controller is not in ScreenTest's list of opened screens, so it is destroyed here.
        c.destroy();
    }
}
