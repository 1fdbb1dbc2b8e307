/*
 * Shows one comment row. The constructors inflate a fixed layout and cache its child views, bind
 * fills those views from a Comment and attaches click handlers, and taps on reply or like are
 * forwarded to a separately set listener. The listener field is read when the click happens, not
 * when bind runs, so setCommentListener works whether it is called before or after bind.
 */
package cn.sylatec.happycase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Comment;

import com.bumptech.glide.Glide;

public class CommentItemView extends RelativeLayout {

    private ImageView avatar;

    private TextView username;

    private TextView date;

    private TextView content;

    private TextView reply;

    private TextView like;

    private OnCommentActionListener listener;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating attaches the layout to this view, so the findViewById lookups below only
        // succeed after this line.
        inflate(context, R.layout.custom_comment_item_view, this);
        avatar = (ImageView) findViewById(R.id.avatar);
        username = (TextView) findViewById(R.id.username);
        date = (TextView) findViewById(R.id.date);
        content = (TextView) findViewById(R.id.content);
        reply = (TextView) findViewById(R.id.reply);
        like = (TextView) findViewById(R.id.like);
    }

    public void bind(final Comment comment) {
        // A null comment changes nothing, so a reused view keeps showing the previous comment's
        // text and handlers.
        if (comment != null) {
            Glide.with(getContext()).load(comment.userface).into(avatar);
            username.setText(comment.name);
            date.setText(comment.created);
            content.setText(comment.body);
            reply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onReply(comment);
                    }
                }
            });
            like.setText(getContext().getString(R.string.praise_num, comment.praise_num));
            // Both branches set the left drawable, so a reused view never keeps the like icon from
            // an earlier comment.
            if (comment.if_praise) {
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_liked_icon, 0, 0, 0);
            } else {
                like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_icon, 0, 0, 0);
            }
            like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLike(comment);
                    }
                }
            });
        }
    }

    public void setCanReply(boolean can) {
        // GONE removes the reply button from the layout instead of only hiding it, so it takes no
        // space.
        reply.setVisibility(can ? View.VISIBLE : View.GONE);
    }

    public void setCommentListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    public interface OnCommentActionListener {
        void onReply(Comment comment);

        void onLike(Comment comment);
    }
}
