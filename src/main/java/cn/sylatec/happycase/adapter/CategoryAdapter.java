/*
 * Feeds an expandable list with two levels: each Category is a group and the entries of its sub
 * list are that group's children. Group rows show a one-based ordinal, the name and a formatted
 * total, and swap the ordinal's background when expanded. Child rows show a sub-category's name
 * and total. Both row kinds share one holder class, each filling only the fields its layout has.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Category;
import cn.sylatec.happycase.model.SubCategory;

import java.util.List;

public class CategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Category> categories;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    /**
     * Ids are plain positions, not tied to the data, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    public Category getCategory(int groupPosition) {
        return categories.get(groupPosition);
    }

    /**
     * Indexes the group, then its sub list. Both positions must be in range, and each category's
     * sub list must be non-null, which getChildrenCount also relies on.
     */
    public SubCategory getSubCategory(int groupPosition, int childPosition) {
        return categories.get(groupPosition).sub.get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSubCategory(groupPosition, childPosition);
    }

    /**
     * Child ids restart at zero in every group, so a child id is unique only together with its
     * group position.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_expandable_list_item_child, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.category_expandable_list_item_child_name);
            holder.num = (TextView) convertView.findViewById(R.id.category_expandable_list_item_child_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the list directly rather than through getSubCategory; a null entry skips binding
        // the text.
        SubCategory child = categories.get(groupPosition).sub.get(childPosition);
        if (child != null) {
            holder.name.setText(child.name);
            holder.num.setText(child.total);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).sub.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCategory(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_expandable_list_item_parent, parent, false);
            holder.num = (TextView) convertView.findViewById(R.id.category_expandable_list_item_parent_num);
            holder.name = (TextView) convertView.findViewById(R.id.category_expandable_list_item_parent_name);
            holder.desc = (TextView) convertView.findViewById(R.id.category_expandable_list_item_parent_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call in both branches, so a recycled group row never keeps the drawable
        // from its other expansion state.
        if (isExpanded) {
            holder.num.setBackgroundResource(R.drawable.bg_left);
        } else {
            holder.num.setBackgroundResource(R.drawable.bg_number);
        }
        // Positions start at zero, so the first group is labelled "1" and position 4 shows "5".
        holder.num.setText(String.valueOf(groupPosition + 1));
        Category category = categories.get(groupPosition);
        if (category != null) {
            holder.name.setText(category.name);
            holder.desc.setText(context.getString(R.string.case_category_desc, category.total));
        }
        return convertView;
    }

    /**
     * Group rows fill num, name and desc; child rows fill only name and num and leave desc null.
     */
    private static class ViewHolder {
        private TextView num;
        private TextView name;
        private TextView desc;
    }
}
