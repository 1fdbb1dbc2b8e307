// Stand-in for the InfiniteIndicator banner library: a ViewPager in a FrameLayout that pages through its sliders.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

/**
 * Banner: {@link #addSlider(BaseSliderView)} adds a page, {@link #notifyDataChange()} shows the pages
 * from the first one, {@link #startAutoScroll()} starts and {@link #stopAutoScroll()} stops turning
 * to the next page every few seconds.
 */
public class InfiniteIndicatorLayout extends FrameLayout {
    private static final long INTERVAL = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager pager;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Adds a page. */
    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
    }

    /** Starts turning the pages. */
    public void startAutoScroll() {
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, INTERVAL);
    }

    /** Stops turning the pages. */
    public void stopAutoScroll() {
        removeCallbacks(autoScroll);
    }

    /** Shows the pages added so far, from the first one. */
    public void notifyDataChange() {
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }
}
