/*
 * Checks that VoteDeserializer, PraiseDeserializer and CommentDeserializer, registered on one
 * Gson, flatten the reply envelope into their beans. On success, message is an object whose
 * members land on the bean. On failure, message is a plain string that must end up in msg with
 * success false.
 */
package cn.sylatec.happycase.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** The three deserializers as ApiFactory registers them, on a success and a failure body. */
public class DeserializersTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(VoteBean.class, new VoteDeserializer())
            .registerTypeAdapter(PraiseBean.class, new PraiseDeserializer())
            .registerTypeAdapter(CommentBean.class, new CommentDeserializer())
            .create();

    @Test
    public void vote() {
        // vote_num and msg are read from inside message, not from the top level.
        VoteBean ok = gson.fromJson("{\"success\":true,\"status\":1,\"message\":{\"vote_num\":\"8\",\"msg\":\"投票成功\"}}", VoteBean.class);
        assertTrue(ok.success);
        assertEquals("8", ok.vote_num);
        assertEquals("投票成功", ok.msg);
        VoteBean fail = gson.fromJson("{\"success\":false,\"status\":0,\"message\":\"已经投过票了\"}", VoteBean.class);
        assertFalse(fail.success);
        assertEquals("已经投过票了", fail.msg);
    }

    @Test
    public void praise() {
        // praise_num arrives as the number 3 but must be kept as the string "3".
        PraiseBean ok = gson.fromJson("{\"success\":true,\"status\":1,\"message\":{\"praise_num\":3,\"cid\":\"7\",\"msg\":\"ok\"}}", PraiseBean.class);
        assertEquals("3", ok.praise_num);
        assertEquals("7", ok.cid);
        PraiseBean fail = gson.fromJson("{\"success\":false,\"status\":0,\"message\":\"no\"}", PraiseBean.class);
        assertEquals("no", fail.msg);
    }

    @Test
    public void comment() {
        // The comment's own fields, including cid and the parent pid, are copied onto the bean
        // beside success.
        CommentBean ok = gson.fromJson("{\"success\":true,\"status\":1,\"message\":{\"body\":\"b\",\"name\":\"n\","
                + "\"userface\":\"u\",\"created\":\"c\",\"nid\":\"5\",\"pid\":\"0\",\"cid\":\"9\",\"praise_num\":\"0\"}}", CommentBean.class);
        assertTrue(ok.success);
        assertEquals("9", ok.cid);
        assertEquals("0", ok.pid);
        assertEquals("b", ok.body);
        CommentBean fail = gson.fromJson("{\"success\":false,\"status\":0,\"message\":\"请先登录\"}", CommentBean.class);
        assertFalse(fail.success);
        assertEquals("请先登录", fail.msg);
    }
}
