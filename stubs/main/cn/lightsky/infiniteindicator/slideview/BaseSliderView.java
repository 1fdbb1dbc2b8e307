// Stand-in for the InfiniteIndicator banner library: the base slider view (one page of the banner).
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One banner page. It carries a Bundle for the caller's own data and reports clicks on its view to
 * the listener set with {@link #setOnSliderClickListener(OnSliderClickListener)}.
 */
public abstract class BaseSliderView {
    protected final Context context;
    protected String url;
    private final Bundle bundle = new Bundle();
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    /** Sets the image URL. */
    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    /** Sets the click listener. */
    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** The caller's data for this page. */
    public Bundle getBundle() {
        return bundle;
    }

    /** Builds the page's view; the layout calls it once per page. */
    public abstract View getView();

    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    /** Click listener of a page. */
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
