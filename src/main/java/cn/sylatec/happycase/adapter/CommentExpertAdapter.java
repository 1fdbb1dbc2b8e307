/*
 * Fills rows of the interview_list_item layout from CommentExpert items, reusing a recycled row's
 * ViewHolder from its tag so views are looked up only once per inflated row. The summary is
 * rendered as HTML and the thumbnail is loaded with Glide.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.CommentExpert;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Binds each CommentExpert to a row with a title, an HTML summary and a thumbnail.
 */
public class CommentExpertAdapter extends BaseListAdapter<CommentExpert> {

    public CommentExpertAdapter(Context context, List<CommentExpert> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.interview_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.interview_list_item_title);
            holder.recommend = (TextView) convertView.findViewById(R.id.interview_list_item_recommend);
            holder.image = (ImageView) convertView.findViewById(R.id.interview_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentExpert item = getItem(position);
        holder.title.setText(item.title);
        // The <p> tags are removed before parsing so Html.fromHtml adds no paragraph breaks. For
        // example, "<p>Hi</p>" renders as "Hi". The other tags are kept.
        String body = item.summary.replaceAll("<p>", "").replaceAll("</p>", "");
        // Only the exact lowercase tags are removed, so a tag such as <p class="a"> or <P> still
        // reaches fromHtml and still adds a break.
        Spanned spanned = Html.fromHtml(body);
        holder.recommend.setText(spanned);
        Glide.with(context)
                .load(item.thumbnail)
                .into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView recommend;
        public ImageView image;
    }
}
