/*
 * Pager adapter showing one image per page from an array of image addresses. Each position's
 * ImageView is inflated and loaded through Glide once, then kept in a map. Paging back re-attaches
 * the cached view instead of loading again, and destroyItem only detaches it. The ImageView itself
 * is the page key compared in isViewFromObject.
 */
package cn.sylatec.happycase.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sylatec.happycase.R;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 病图查看adapter
 */
public class PictureAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Keyed by position. Entries are never removed, so the map grows with every page visited.
	 */
	private Map<Integer, ImageView> views; // 存放View
	private LayoutInflater inflater;
	private ViewPager.LayoutParams layoutParams;
	private String[] pictures;

	public PictureAdapter(Context context, String[] pictures) {
		this.pictures = pictures;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.views = new HashMap<Integer, ImageView>();
		layoutParams = new ViewPager.LayoutParams();
		layoutParams.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		// pictures must be non-null; the page count is its length.
		return pictures.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView;
		if (views.containsKey(position)) {
			imageView = views.get(position);
		} else {
			// The cast requires the item layout's root to be an ImageView; it is inflated without
			// a parent and given the centred layoutParams when added.
			imageView = (ImageView) inflater.inflate(R.layout.view_pictures_item, null);
			Glide.with(context).load(pictures[position])
					.into(imageView);
			views.put(position, imageView);
		}
		// Adding a cached view again relies on destroyItem having removed it from the container
		// first.
		container.addView(imageView, layoutParams);
		return imageView;
	}

}
