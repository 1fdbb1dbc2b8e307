// Stand-in for the InfiniteIndicator banner library: the default slider view, one image loaded with Glide.
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url != null) {
            Glide.with(context).load(url).into(imageView);
        }
        bindClick(imageView);
        return imageView;
    }
}
