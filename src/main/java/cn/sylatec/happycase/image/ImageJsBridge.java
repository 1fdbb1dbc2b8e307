/*
 * Lets JavaScript in a page open ImageActivity for an image URL, passed as the "imageUrl" extra,
 * once an instance is added to a WebView.
 */
package cn.sylatec.happycase.image;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.sylatec.happycase.activity.ImageActivity;

/**
 * Js和android的桥接类，由Js回调
 */

public class ImageJsBridge {
    private final Context context;

    public ImageJsBridge(Context context) {
        this.context = context;
    }

    /**
     * The annotation makes this method callable from page scripts.
     */
    @JavascriptInterface
    public void imagehandler(String imageUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }
}
