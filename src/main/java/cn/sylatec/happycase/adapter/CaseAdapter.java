/*
 * Renders Case items into case list rows: the number and vote count go through formatted string
 * resources, the title and tag are shown as they are, and a badge image is picked from two flags.
 * Each row keeps its views in a holder in its tag, so every field is set again on each call.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Case;

import java.util.List;

public class CaseAdapter extends BaseListAdapter<Case> {

    public CaseAdapter(Context context, List<Case> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.case_list_item, parent, false);
            holder = new ViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.case_list_item_number);
            holder.type = (ImageView) convertView.findViewById(R.id.case_list_item_type);
            holder.title = (TextView) convertView.findViewById(R.id.case_list_item_title);
            holder.vote = (TextView) convertView.findViewById(R.id.case_list_item_vote);
            holder.tag = (TextView) convertView.findViewById(R.id.case_list_item_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Case item = getItem(position);

        // The raw number and vote count are inserted into the case_number and vote_num string
        // formats rather than shown bare.
        holder.number.setText(context.getString(R.string.case_number, item.number));
        holder.title.setText(item.title);
        holder.vote.setText(context.getString(R.string.vote_num, item.vote_num));
        holder.tag.setText(item.tag);

        // is_perfect is tested first, so a case with both flags gets the index_bg_tag01 badge.
        // With neither flag the badge is GONE, which also hides a badge that a recycled row was
        // still showing.
        if (item.is_perfect) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setImageResource(R.drawable.index_bg_tag01);
        } else if (item.is_comment) {
            holder.type.setVisibility(View.VISIBLE);
            holder.type.setImageResource(R.drawable.index_bg_tag);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView number;
        public ImageView type;
        public TextView title;
        public TextView vote;
        public TextView tag;
    }
}
