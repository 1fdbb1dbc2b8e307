/*
 * Shows debate comments in two row layouts by side. A comment whose nid equals the given debateId
 * uses the "no" layout and the label 反方; any other comment uses the "yes" layout and 正方. The view
 * type count and the type mapping make the list offer only same-side rows for recycling, so
 * getView inflates only when no row is offered.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Comment;

import com.bumptech.glide.Glide;

import java.util.List;

public class DebateCommentAdapter extends BaseListAdapter<Comment> {

    /**
     * Compared with each comment's nid; equals is called on the nid, so every comment's nid must
     * be non-null.
     */
    private String debateId;

    public DebateCommentAdapter(Context context, List<Comment> items, String debateId) {
        super(context, items);
        this.debateId = debateId;
    }

    @Override
    public int getViewTypeCount() {
        // The two types, 0 and 1, must stay below this count; getItemViewType, getView's layout
        // choice and the label all use the same side test.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are recycled only within the same side, so each keeps its side's layout.
        return getItem(position).nid.equals(debateId) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = null;
        ViewHolder holder;
        Comment comment = getItem(position);
        if (convertView == null) {
            // The same test as getItemViewType, so a type-0 row always gets the no layout.
            if (comment.nid.equals(debateId)) {
                item = inflater.inflate(R.layout.debate_comment_list_item_no, parent, false);
            } else {
                item = inflater.inflate(R.layout.debate_comment_list_item_yes, parent, false);
            }
            holder = new ViewHolder();
            holder.avatar = (ImageView) item.findViewById(R.id.debate_comment_list_item_avatar);
            holder.username = (TextView) item.findViewById(R.id.debate_comment_list_item_username);
            holder.date = (TextView) item.findViewById(R.id.debate_comment_list_item_date);
            holder.content = (TextView) item.findViewById(R.id.debate_comment_list_item_content);
            holder.type = (TextView) item.findViewById(R.id.debate_comment_list_item_type);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            item = convertView;
        }

        // Every field is rebound on each call, and a recycled row is always of the same side.
        Glide.with(context)
                .load(comment.userface)
                .into(holder.avatar);
        holder.username.setText(comment.name);
        holder.date.setText(comment.created);
        holder.content.setText(comment.body);
        // The label uses the layout's side test again, so label and layout always agree.
        holder.type.setText(comment.nid.equals(debateId) ? "反方" : "正方");
        return item;
    }

    private static class ViewHolder {
        public ImageView avatar;
        public TextView username;
        public TextView date;
        public TextView content;
        public TextView type;
    }
}
