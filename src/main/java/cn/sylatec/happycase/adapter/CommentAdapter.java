/*
 * Displays a comment thread. Each top-level Comment is bound to a replyable CommentItemView, and
 * its children are built below it as item views with replies disabled, separated by dividers. The
 * adapter is the listener for every item view: reply opens CommentSendActivity, and like sends a
 * praise request whose successful answer marks the matching comment anywhere in the tree. addReply
 * inserts a newly sent reply under its parent. Every change edits the shared item list in place
 * and then calls notifyDataSetChanged.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.CommentSendActivity;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.PraiseBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.CommonParams;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.happycase.widget.CommentItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentAdapter extends BaseListAdapter<Comment>
        implements CommentItemView.OnCommentActionListener {

    public CommentAdapter(Context context, List<Comment> items) {
        super(context, items);
    }

    /**
     * The height of 1 is in pixels; one of these full-width bars goes before every child, so the
     * first child is also separated from its parent.
     */
    private View createDivider() {
        View view = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.list_divider);
        return view;
    }

    private View createCommentView(Comment comment) {
        CommentItemView commentItem = new CommentItemView(context);
        commentItem.bind(comment);
        commentItem.setCanReply(false);
        commentItem.setCommentListener(this);
        return commentItem;
    }

    /**
     * Depth-first search by cid. A match sets if_praise and praise_num and ends the loop at that
     * level; only non-matching comments have their children searched. Example: with top comments A
     * and B, where a child of B holds the cid, A's children are searched first, then B fails and
     * its child is found and marked.
     */
    private void markPraised(List<Comment> comments, String cid, final String praiseNum) {
        if (comments == null || comments.isEmpty()) return;
        for (Comment comment : comments) {
            if (comment.cid.equals(cid)) {
                comment.if_praise = true;
                comment.praise_num = praiseNum;
                return;
            } else {
                if (comment.children != null && !comment.children.isEmpty()) {
                    markPraised(comment.children, cid, praiseNum);
                }
            }
        }
    }

    private void updatePraise(String cid, String praiseNum) {
        markPraised(items, cid, praiseNum);
        notifyDataSetChanged();
    }

    private void praiseComment(Comment comment) {

        // A new API client and the common parameter map are built on each like; the cid and count
        // used afterwards come from the server's reply, not from the tapped comment.
        HappyCaseApi api = ApiFactory.createApi(context);
        Map<String, String> map = CommonParams.buildCommonParams(context);
        api.praise(comment.cid, map)
                .enqueue(new Callback<PraiseBean>() {
                    @Override
                    public void onResponse(Call<PraiseBean> call, Response<PraiseBean> response) {
                        PraiseBean bean = response.body();
                        // A null body, as Retrofit gives for a non-success HTTP status, ends
                        // handling silently. Otherwise the server message is toasted whether or
                        // not the praise succeeded.
                        if (bean == null) return;
                        ToastUtils.showToast(context, bean.msg);
                        if (bean.success) {
                            updatePraise(bean.cid, bean.praise_num);
                        }
                    }

                    @Override
                    public void onFailure(Call<PraiseBean> call, Throwable t) {
                    }
                });
    }

    private void replyComment(Comment comment) {
        Intent intent = new Intent(context, CommentSendActivity.class);
        // Extras for the send screen: the comment's nid, its cid as the parent id pid, and a label
        // made of "回复:" plus the author's name.
        intent.putExtra("isInterview", false);
        intent.putExtra("nid", comment.nid);
        intent.putExtra("pid", comment.cid);
        intent.putExtra("repayStr", "回复:" + comment.name);
        context.startActivity(intent);
    }

    public void addReply(CommentBean bean) {
        // Only top-level comments are compared with the reply's pid. The first match gets the
        // reply appended, and its child list is created first if it was null.
        if (items != null && bean.success) {
            for (Comment item : items) {
                if (item.cid.equals(bean.pid)) {
                    if (item.children == null) {
                        item.children = new ArrayList<>();
                    }
                    item.children.add(bean);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onReply(Comment comment) {
        replyComment(comment);
    }

    @Override
    public void onLike(Comment comment) {
        praiseComment(comment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
            holder.commentItem = (CommentItemView) convertView.findViewById(R.id.comment_item);
            holder.childList = (LinearLayout) convertView.findViewById(R.id.child_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // parent
        Comment comment = getItem(position);
        // Reply is switched on for the top-level item on every bind; child views made by
        // createCommentView have it switched off.
        holder.commentItem.setCanReply(true);
        holder.commentItem.bind(comment);
        holder.commentItem.setCommentListener(this);

        // children
        List<Comment> children = comment.children;
        if (children == null || children.isEmpty()) {
            // Child views are rebuilt from scratch on every call, and old ones are removed first,
            // so a recycled row never shows another comment's replies.
            holder.childList.removeAllViews();
            holder.childList.setVisibility(View.GONE);
        } else {
            holder.childList.setVisibility(View.VISIBLE);
            holder.childList.removeAllViews();
            for (Comment item : children) {
                holder.childList.addView(createDivider());
                holder.childList.addView(createCommentView(item));
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        CommentItemView commentItem;
        LinearLayout childList;
    }
}
