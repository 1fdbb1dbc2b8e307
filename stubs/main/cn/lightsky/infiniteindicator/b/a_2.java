// Stand-in for the InfiniteIndicator banner library: the base slider view (one page of the banner).
package cn.lightsky.infiniteindicator.b;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One banner page. It carries a Bundle for the caller's own data and reports clicks on its view to
 * the listener set with {@link #a(b_2)}.
 */
public abstract class a_2 {
    protected final Context context;
    protected String url;
    private final Bundle bundle = new Bundle();
    private b_2 listener;

    protected a_2(Context context) {
        this.context = context;
    }

    /** Sets the image URL. */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Sets the click listener. */
    public a_2 a(b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** The caller's data for this page. */
    public Bundle d() {
        return bundle;
    }

    /** Builds the page's view; the layout calls it once per page. */
    public abstract View getView();

    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(a_2.this);
                }
            }
        });
    }

    /** Click listener of a page. */
    public interface b_2 {
        void a(a_2 slider);
    }
}
