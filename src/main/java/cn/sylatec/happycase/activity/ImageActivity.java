/*
 * Full-screen viewer for a single image whose URL comes in the imageUrl extra. Glide loads the
 * image into a zoomable PhotoView while a spinner shows. A tap on the photo closes the screen, and
 * the spinner is hidden once loading succeeds or fails.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.sylatec.happycase.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends BaseActivity {

    /**
     * Stays null when the intent carries no imageUrl extra.
     */
    private String imageUrl;

    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("imageUrl");
        }

        PhotoView mImageView = (PhotoView) findViewById(R.id.iv_photo);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tapping the photo closes the viewer
        mImageView.getIPhotoViewImplementation().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageActivity.this.finish();
            }
        });

        // With an empty or missing URL nothing is loaded, and the spinner is never hidden.
        if (!TextUtils.isEmpty(imageUrl)){
            // If the download fails, Glide shows the img_bg_02 drawable instead.
            Glide.with(this)
                    .load(imageUrl)
                    .error(R.drawable.img_bg_02)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks return false, so Glide still puts the loaded image or the
                        // error drawable into the view; the callbacks only hide the spinner.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadingBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            loadingBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mImageView);
        }
    }
}
