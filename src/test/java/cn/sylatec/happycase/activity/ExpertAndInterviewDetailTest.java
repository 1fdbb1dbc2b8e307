/*
 * Tests two detail screens that are opened with a parcelable bean, fetched from the stub API,
 * instead of an nid. For an expert comment, the header is filled from the bean and the listed
 * cases sit under it, and clicking a case opens that case. For an interview, the talk shows in a
 * WebView, and its dialog loads once the page finishes and is shown as question and answer rows.
 * The error test opens both screens against the broken path and checks that each spinner stops and
 * a header click opens nothing.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CaseAdapter;
import cn.sylatec.happycase.adapter.InterviewCommentAdapter;
import cn.sylatec.happycase.model.Interview;

public class ExpertAndInterviewDetailTest extends ScreenTest {

    @Test
    public void expertCommentOpensAListedCase() throws Exception {
        // The first expert from the API is passed as the bean extra, the way a list row passes it.
        Intent intent = new Intent(app, CommentExpertDetailActivity.class)
                .putExtra("bean", api().getExperts(1, null).execute().body().message.list.get(0));
        CommentExpertDetailActivity a = open(CommentExpertDetailActivity.class, intent);
        CaseAdapter cases = rows(a);
        // Waits for the two cases instead of the spinner, because the list is what gets clicked
        // next.
        waitFor(() -> cases.getCount() == 2);
        assertEquals("王教授点评：胸痛病例的识别", text(a, R.id.comment_expert_detail_header_name));
        assertTrue(text(a, R.id.comment_expert_detail_header_body).contains("以下病例值得反复学习。"));

        ListView list = a.findViewById(R.id.detail_comment_list);
        // Positions count header views, so the first case row is at getHeaderViewsCount();
        // clicking it must open case 1001.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("1001", started(CaseDetailActivity.class).getStringExtra("nid"));
    }

    @Test
    public void interviewShowsTheTalkThenItsDialog() throws Exception {
        // Index 1 is a talk with no dialog, and index 0 is one whose dialog has two entries.
        List<Interview> interviews = api().getInterviews(1, null).execute().body().message.list;
        // A talk with no dialog yet still shows.
        InterviewDetailActivity a = open(InterviewDetailActivity.class,
                new Intent(app, InterviewDetailActivity.class).putExtra("bean", interviews.get(1)));
        loaded(a);
        // The comment list stays visible even with nothing in it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_comment_list).getVisibility());
        assertEquals("哮喘儿童的长期管理", text(a, R.id.expert_detail_title));

        InterviewDetailActivity b = open(InterviewDetailActivity.class,
                new Intent(app, InterviewDetailActivity.class).putExtra("bean", interviews.get(0)));
        // Waits until the title text is set before the header fields are read.
        waitFor(() -> text(b, R.id.expert_detail_title).length() > 0);
        assertEquals("心衰管理的新进展", text(b, R.id.expert_detail_title));
        assertEquals("时间：2015-06-10 20:00", text(b, R.id.expert_detail_time));
        assertEquals("嘉宾：李主任", text(b, R.id.expert_detail_client));
        WebView talk = b.findViewById(R.id.expert_detail_content);
        assertTrue(shadowOf(talk).getLastLoadDataWithBaseURL().data.contains("李主任在线答疑。"));
        // The dialog is asked for only after the talk page has finished.
        pageFinished(talk);
        InterviewCommentAdapter dialog = rows(b);
        // Both dialog entries arrive and the count header reads 2; row 1 is the answer, labelled
        // with the answer type.
        waitFor(() -> dialog.getCount() == 2);
        assertEquals("全部评论（2）", text(b, R.id.expert_detail_comment_count));
        View answer = dialog.getView(1, null, b.findViewById(R.id.detail_comment_list));
        assertEquals("答", text(answer, R.id.interview_comment_list_item_type));
        assertEquals("目前证据有限，仍以控制合并症为主。", text(answer, R.id.interview_comment_list_item_content));
    }

    @Test
    public void serverErrorsStopTheSpinnerAndCrashNothing() throws Exception {
        // Both beans are fetched before the property switches, since api() calls go to whatever
        // server the property names.
        Intent expert = new Intent(app, CommentExpertDetailActivity.class)
                .putExtra("bean", api().getExperts(1, null).execute().body().message.list.get(0));
        Intent talk = new Intent(app, InterviewDetailActivity.class)
                .putExtra("bean", api().getInterviews(1, null).execute().body().message.list.get(0));
        System.setProperty("happycase.server", server.url() + "/broken");
        CommentExpertDetailActivity a = open(CommentExpertDetailActivity.class, expert);
        loaded(a);
        ((ListView) a.findViewById(R.id.detail_comment_list)).performItemClick(null, 0, 0); // the header row
        // Clicking the header row must start no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The interview screen must also hide its spinner when its request fails.
        loaded(open(InterviewDetailActivity.class, talk));
    }
}
