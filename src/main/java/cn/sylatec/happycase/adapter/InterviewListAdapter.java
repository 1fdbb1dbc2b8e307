/*
 * Fills rows of the interview_list_item layout from Interview items, keeping the looked-up views
 * in a ViewHolder stored as each row's tag so recycled rows skip findViewById. Time and client
 * text go through format string resources, and Glide loads the thumbnail into the row's ImageView.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Interview;

import com.bumptech.glide.Glide;

import java.util.List;

public class InterviewListAdapter extends BaseListAdapter<Interview> {

	public InterviewListAdapter(Context context, List<Interview> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The null start is never read: both branches below assign the holder.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interview_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.interview_list_item_title);
			viewHolder.recommend = (TextView) convertView
					.findViewById(R.id.interview_list_item_recommend);
			viewHolder.client = (TextView) convertView
					.findViewById(R.id.interview_list_item_client);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.interview_list_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Interview interview = getItem(position);
		viewHolder.title.setText(interview.title);
		// The R.string.time and R.string.client resources supply the wording and the item values
		// fill their format arguments, so changing a label means editing those strings.
		viewHolder.recommend.setText(context.getString(R.string.time, interview.time));
		viewHolder.client.setText(context.getString(R.string.client, interview.client));
		
		Glide.with(context)
				.load(interview.thumbnail).into(viewHolder.image);
		return convertView;
	}

	private static class ViewHolder {
		public TextView title;
		public TextView recommend;
		public TextView client;
		public ImageView image;
	}

}
