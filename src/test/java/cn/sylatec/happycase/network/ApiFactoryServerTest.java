/*
 * Calls HappyCaseApi and SnsApi, built by ApiFactory, over HTTP against a new StubServer instance
 * for each test. Each test chains calls so that a later answer shows the effect of an earlier one:
 * paging, a comment and its reply, and a vote repeated by the same user. Counts such as the twelve
 * featured cases and the vote totals are those of the server's starting data.
 */
package cn.sylatec.happycase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CaseDetail;
import cn.sylatec.happycase.model.Category;
import cn.sylatec.happycase.model.ChoiceMessage;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.DebateResponse;
import cn.sylatec.happycase.model.Detail;
import cn.sylatec.happycase.model.DynamicItem;
import cn.sylatec.happycase.model.ListMessage;
import cn.sylatec.happycase.model.MicroTalk;
import cn.sylatec.happycase.model.PraiseBean;
import cn.sylatec.happycase.model.VoteBean;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.network.api.SnsApi;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.model.UserLoginBean;
import stubserver.StubServer;

/** The content and SNS APIs, built by ApiFactory, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HappyCaseApi api;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
        // The property is set before createApi, since the test expects the client to take its
        // address from it.
        api = ApiFactory.createApi(context);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("happycase.server");
    }

    @Test
    public void casesComeInPagesOfTen() throws Exception {
        // Twelve cases come as a full page of ten and a second page of two, and page 2 starts with
        // case 1011.
        ListMessage<Case> first = api.getFeaturedCases(1, null).execute().body().message;
        ListMessage<Case> second = api.getFeaturedCases(2, null).execute().body().message;
        assertEquals(12, first.total);
        assertEquals(10, first.list.size());
        assertEquals(2, second.list.size());
        assertEquals("1011", second.list.get(0).nid);

        List<Category> categories = api.getCategories(null).execute().body().message;
        Category cardiology = categories.get(0);
        assertEquals(2, cardiology.sub.size());
        // The good-case total for the first category must match the total its category entry
        // reports.
        assertEquals(cardiology.total, api.getGoodCases(cardiology.tid, 1, null).execute().body().message.total);
    }

    @Test
    public void caseDetailHasItsSlides() throws Exception {
        CaseDetail detail = api.getCaseDetail("1001", null, "happycase", null).execute().body().message;
        assertEquals("急性下壁心肌梗死", detail.diagnosis);
        assertEquals(3, detail.ppt_images.length);
        // Slide paths come back as absolute addresses on the server's own URL.
        assertTrue(detail.ppt_images[0].startsWith(server.url() + "/images/"));
    }

    @Test
    public void commentAndReplyAreListed() throws Exception {
        CommentBean added = api.addComment("1001", form("comment_body", "V4R?", "pid", "0", "userName", "doctor")).execute().body();
        assertTrue(added.success);
        // The added comment's cid is sent as the reply's pid. The listing then nests that reply in
        // the parent's children.
        CommentBean reply = api.addComment("1001", form("comment_body", "Yes", "pid", added.cid, "userName", "reader")).execute().body();
        assertEquals(added.cid, reply.pid);

        List<Comment> comments = api.getCommentList("1001", 1, "doctor", form("u", "doctor", "bv", "2013")).execute().body().message.list;
        assertEquals(added.cid, comments.get(0).cid);
        assertEquals("reader", comments.get(0).children.get(0).name);
        // After the two additions the case detail reports a comment count of 5.
        assertEquals("5", api.getCaseDetail("1001", null, null, null).execute().body().message.comment_count);
    }

    @Test
    public void voteAndPollCountOncePerUser() throws Exception {
        // doctor's first vote returns the new total 13, and the identical second call is refused
        // with success false.
        VoteBean vote = api.vote("1001", null, "happycase", "android", "doctor").execute().body();
        assertEquals("13", vote.vote_num);
        assertFalse(api.vote("1001", null, "happycase", "android", "doctor").execute().body().success);

        Detail challenge = api.getDetail("2001", null, "happycase", "doctor").execute().body().message;
        assertTrue(challenge.form);
        // Voting for the second choice gives it 7 votes, reported as 64 percent. Afterwards form
        // is false for this user.
        ChoiceMessage poll = api.submitPoll(challenge.vote_nid, challenge.choiceList.get(1).choice_id,
                null, "happycase", "android", "doctor").execute().body().message;
        assertEquals(challenge.choiceList.size(), poll.results.size());
        assertEquals(7, poll.results.get(1).votes);
        assertEquals(64, poll.results.get(1).percentage);
        assertFalse(api.getDetail("2001", null, "happycase", "doctor").execute().body().message.form);
    }

    @Test
    public void debateSideAndLikeOncePerUser() throws Exception {
        // Side 2 on debate 4002 returns support_type 2 with left_percent 100. A second side from
        // the same user comes back with a null message.
        DebateResponse side = api.voteDebate("4002", "2", null, "happycase", "android", "reader").execute().body();
        assertEquals("2", side.message.support_type);
        assertEquals(100, side.message.left_percent);
        assertNull(api.voteDebate("4002", "1", null, "happycase", "android", "reader").execute().body().message);

        // The session is filled with a user and a token before buildCommonParams is called, so
        // both praise calls carry this user. The first call gives 3 and the repeat fails.
        UserLoginBean user = new UserLoginBean();
        user.username = "reader";
        SsoSessionManager.getInstance(context).saveToken("unknown-token");
        SsoSessionManager.getInstance(context).saveUserInfo(user);
        PraiseBean like = api.praise("1", CommonParams.buildCommonParams(context)).execute().body();
        assertEquals("3", like.praise_num);
        assertFalse(api.praise("1", CommonParams.buildCommonParams(context)).execute().body().success);
    }

    @Test
    public void interviewTalkAndFeeds() throws Exception {
        SnsApi sns = ApiFactory.createSnsApi(context);
        // The interview uri selects talk 801, whose id is then sent as talkId when publishing.
        MicroTalk talk = sns.getMicroTalk("xinshuai/2015", null).execute().body().item;
        assertEquals(801, talk.id);
        assertTrue(sns.publishFeed(form("body", "HFpEF?", "talkId", "801", "userName", "doctor")).execute().body().success);

        // The new feed is the last of three items, and avatars come back as absolute addresses on
        // the server.
        List<DynamicItem> items = sns.getDynamicItems(talk.id, null).execute().body().items;
        assertEquals(3, items.size());
        assertEquals("HFpEF?", items.get(2).getContent());
        assertEquals(server.url() + "/avatars/48/li.png", items.get(1).getInfoAvatar());
    }

    /**
     * Pairs alternate key then value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }
}
