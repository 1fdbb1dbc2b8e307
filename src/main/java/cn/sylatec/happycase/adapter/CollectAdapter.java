/*
 * Shows each CollectBean as a row holding only its collectTitle, inflated from the favorite list
 * layout and reusing a cached holder when the list recycles a row.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.CollectBean;

import java.util.List;

public class CollectAdapter extends BaseListAdapter<CollectBean> {

    public CollectAdapter(Context context, List<CollectBean> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem indexes the base list directly, so the position must be below getCount; with a
        // null list the count is zero and this line is not reached.
        CollectBean item = getItem(position);
        holder.title.setText(item.collectTitle);
        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
    }
}
