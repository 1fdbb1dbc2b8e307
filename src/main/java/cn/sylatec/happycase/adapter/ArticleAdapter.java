/*
 * Binds Article items into rows of the common list layout, showing title, creation time and a
 * Glide-loaded thumbnail. A view holder is cached in each row's tag, so lookups happen once per
 * inflated row.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Article;

import com.bumptech.glide.Glide;

import java.util.List;

public class ArticleAdapter extends BaseListAdapter<Article> {

    public ArticleAdapter(Context context, List<Article> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row was offered, so the layout is inflated and its
        // children are looked up; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.common_list_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.common_list_item_time);
            holder.image = (ImageView) convertView.findViewById(R.id.common_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Article article = getItem(position);

        holder.title.setText(article.title);
        holder.time.setText(article.created);
        // Loading into the reused ImageView replaces whatever image the recycled row showed
        // before.
        Glide.with(context)
                .load(article.thumbnail)
                .into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView time;
        public ImageView image;
    }
}
