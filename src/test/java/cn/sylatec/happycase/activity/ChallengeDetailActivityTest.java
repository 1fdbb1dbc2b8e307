/*
 * Drives the case-challenge screen for item 2001 against the stub server, whose address the tests
 * set in the happycase.server property. The screen shows its detail first and renders the body in
 * a WebView. The comment adapter only appears after that page reports finished, so openChallenge
 * runs these steps in order. The poll test checks that the vote form refuses a vote with no option
 * picked, accepts option B, then shows per-option results and the answer, and that a reopened
 * screen shows the results instead of the form. The error test checks that failed requests still
 * hide the spinner and leave the comment list empty.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Test;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;

public class ChallengeDetailActivityTest extends ScreenTest {

    /**
     * Opens and fully loads the challenge: waits for the spinner, checks the body, finishes the
     * page by hand, then waits for the comment adapter, which rows reports as null until it is
     * set.
     */
    private ChallengeDetailActivity openChallenge() throws Exception {
        ChallengeDetailActivity a = open(ChallengeDetailActivity.class, "nid", "2001");
        loaded(a);
        WebView body = a.findViewById(R.id.challenge_detail_content);
        // Robolectric records the last loadDataWithBaseURL call, so the body HTML can be checked
        // for the challenge's image path without rendering it.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("/images/challenge/2001-ecg.png"));
        // Comments are asked for only once the page has finished, so without this call the
        // following wait would time out.
        pageFinished(body);
        waitFor(() -> rows(a) != null);
        return a;
    }

    @Test
    public void pollRefusesNoChoiceThenShowsResultsAndAnswerOnce() throws Exception {
        login();
        ChallengeDetailActivity a = openChallenge();
        assertEquals("病例挑战：这张心电图提示什么？", text(a, R.id.challenge_detail_title));
        assertEquals(1, ((CommentAdapter) rows(a)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.challenge_detail_vote_layout).getVisibility());
        ViewGroup choices = a.findViewById(R.id.challenge_detail_vote);
        assertEquals(3, choices.getChildCount());

        View vote = a.findViewById(R.id.challenge_detail_vote_btn);
        // Clicking with no radio button checked must be refused with a toast and must not submit a
        // vote.
        click(vote);
        waitForToast("请先选择选项");
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        click(vote);
        waitForToast("投票成功");
        // Option B is the second child; after this vote it reads 64% with 7 votes.
        assertResults(a, "64%（7票）");

        // A second visit shows the results instead of the form.
        a = openChallenge();
        assertEquals(View.GONE, a.findViewById(R.id.challenge_detail_vote_layout).getVisibility());
        assertResults(a, "64%（7票）");
    }

    /**
     * Checks the results block: three rows, with row index 1 holding option B's title and the
     * expected percent text, followed by the answer message.
     */
    private static void assertResults(ChallengeDetailActivity a, String second) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.challenge_detail_answer_layout).getVisibility());
        ViewGroup results = a.findViewById(R.id.challenge_detail_answer);
        assertEquals(3, results.getChildCount());
        assertEquals("B. 急性前壁心肌梗死", text(results.getChildAt(1), R.id.challenge_detail_answer_item_title));
        assertEquals(second, text(results.getChildAt(1), R.id.challenge_detail_answer_item_percent));
        assertEquals("正确答案：B：急性前壁心肌梗死。V1-V4导联ST段抬高。", text(a, R.id.challenge_detail_answer_message));
    }

    @Test
    public void serverErrorsStopTheSpinnerAndCrashNothing() throws Exception {
        // This first open sends even the detail request to the broken path; loaded only needs the
        // spinner to hide.
        System.setProperty("happycase.server", server.url() + "/broken");
        loaded(open(ChallengeDetailActivity.class, "nid", "2001"));

        System.setProperty("happycase.server", server.url());
        ChallengeDetailActivity a = open(ChallengeDetailActivity.class, "nid", "2001");
        loaded(a);
        // The detail comes from the working server, then the property switches before the page
        // finishes, so only the comment request fails and the adapter is never set.
        System.setProperty("happycase.server", server.url() + "/broken");
        pageFinished(a.findViewById(R.id.challenge_detail_content)); // the comments get an error
        settle();
        assertEquals(null, rows(a));
    }
}
