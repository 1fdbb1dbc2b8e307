/*
 * Binds DynamicItem entries to interview comment rows, using the inflater, context and getItem
 * inherited from BaseListAdapter. getView reuses recycled rows through a ViewHolder kept as the
 * view tag and loads the avatar with Glide behind a placeholder. It labels each row as a question
 * or an answer, with its own string and text colour.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.DynamicItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class InterviewCommentAdapter extends BaseListAdapter<DynamicItem> {

	public InterviewCommentAdapter(Context context, List<DynamicItem> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child lookups cached only when none is recycled; a reused
		// row takes its holder from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.interview_comment_list_item, parent, false);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.interview_comment_list_item_avatar);
			viewHolder.username = (TextView) convertView.findViewById(R.id.interview_comment_list_item_username);
			viewHolder.type = (TextView) convertView.findViewById(R.id.interview_comment_list_item_type);
			viewHolder.date = (TextView) convertView.findViewById(R.id.interview_comment_list_item_date);
			viewHolder.content = (TextView) convertView.findViewById(R.id.interview_comment_list_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DynamicItem newsItem = getItem(position);
		// A null item returns the row untouched, so a recycled row would keep the previous item's
		// content.
		if (newsItem != null) {
			Glide.with(context).load(newsItem.getInfoAvatar())
					.placeholder(R.drawable.img_bg_03).into(viewHolder.avatar);
			viewHolder.username.setText(newsItem.infoUsername);
			viewHolder.date.setText(newsItem.date);
			// Both branches set the text and the colour, so a recycled row never keeps the other
			// type's colour.
			if (newsItem.ask) {
				viewHolder.type.setText(parent.getContext().getString(R.string.interview_comment_ask));
				viewHolder.type.setTextColor(0xff999999);
			} else {
				viewHolder.type.setText(parent.getContext().getString(R.string.interview_comment_answer));
				viewHolder.type.setTextColor(0xff3ba6e1);
			}
			viewHolder.content.setText(newsItem.getContent());
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView username;
		TextView type;
		TextView date;
		TextView content;
	}
}
