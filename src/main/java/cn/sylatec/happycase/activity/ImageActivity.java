package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.sylatec.happycase.R;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.load.resource.a.b_2;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.d;

public class ImageActivity extends BaseActivity {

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
        mImageView.getIPhotoViewImplementation().setOnPhotoTapListener(new d.d_2() {
            @Override
            public void a(View view, float v, float v2) {
                ImageActivity.this.finish();
            }

            @Override
            public void a() {

            }
        });

        if (!TextUtils.isEmpty(imageUrl)){
            e_2.a(this)
                    .a(imageUrl)
                    .b(R.drawable.img_bg_02)
                    .a(new com.bumptech.glide.g.d<String, b_2>() {
                        @Override
                        public boolean a(b_2 glideDrawable, String s,
                                         j<b_2> glideDrawableImageViewTarget, boolean b, boolean b2) {
                            loadingBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean a(Exception e, String s, j<b_2> glideDrawableImageViewTarget, boolean b) {
                            return false;
                        }
                    })
                    .a(mImageView);
        }
    }
}
