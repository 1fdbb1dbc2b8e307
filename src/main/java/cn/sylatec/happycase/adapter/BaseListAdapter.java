/*
 * Common base for the list adapters: keeps the context, an inflater built from it and the backing
 * list, and maps count, item and id onto that list; subclasses supply getView.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

abstract class BaseListAdapter < T > extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<T> items;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem is never asked for one.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
