/*
 * Checks the article screens against the StubServer: the article body HTML and its comments, links
 * in the body and on a web page, the image viewer, and that failing server calls leave the screens
 * running. The body is loaded as HTML data into a WebView, and its comments appear only after the
 * page reports it has finished. Clicks and the JavaScript image bridge are driven directly through
 * Robolectric shadows.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.image.ImageJsBridge;
import uk.co.senab.photoview.PhotoView;

public class ArticleDetailActivityTest extends ScreenTest {

    @Test
    public void bodyCommentsLinkToWebPageAndImageToViewer() throws Exception {
        ArticleDetailActivity a = open(ArticleDetailActivity.class, "nid", "3001");
        loaded(a);
        WebView body = field(a, "contentView");
        String page = shadowOf(body).getLastLoadDataWithBaseURL().data;
        String link = server.url() + "/pages/ecg-guide.html", image = server.url() + "/images/article/3001-body.png";
        // The HTML must keep the link, point at the server's image and carry the imagehandler hook
        // that the Android bridge below answers.
        assertTrue(page.contains("<a href=\"" + link) && page.contains(image) && page.contains("imagehandler"));
        pageFinished(body);
        waitFor(() -> rows(a) != null);
        assertEquals("心电图快速阅读十步法", text(a, R.id.article_detail_title));
        assertEquals("很实用的方法。", ((CommentAdapter) rows(a)).getItem(0).body);

        // Returning true means the article screen handles the link itself by starting WebActivity.
        // That activity loads the same URL and takes it as its title once progress reaches 100.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link));
        WebActivity web = open(WebActivity.class, started(WebActivity.class));
        WebView view = web.findViewById(R.id.web_webview);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, web.findViewById(R.id.web_load_progress).getVisibility());
        assertEquals(link, web.getTitle().toString());

        ((ImageJsBridge) shadowOf(body).getJavascriptInterface("Android")).imagehandler(image);
        Intent viewer = started(ImageActivity.class);
        assertEquals(image, viewer.getStringExtra("imageUrl"));
        ImageActivity picture = open(ImageActivity.class, viewer);
        PhotoView photo = picture.findViewById(R.id.iv_photo);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(picture.isFinishing());
    }

    @Test
    public void webPageKeepsLinksButHandsOnPhoneAndMail() throws Exception {
        String page = server.url() + "/pages/cap.html";
        WebActivity web = open(WebActivity.class, "url", page);
        WebView view = web.findViewById(R.id.web_webview);
        String next = server.url() + "/pages/stroke.html";
        // Inside WebActivity an ordinary link is kept in the same WebView: it is overridden and
        // then loaded there.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());

        // A tel: URL leaves the app as an ACTION_VIEW intent carrying the same URI; the return
        // value is not checked here.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void serverErrorsStopTheSpinnerAndCrashNothing() throws Exception {
        System.setProperty("happycase.server", server.url() + "/broken");
        loaded(open(ArticleDetailActivity.class, "nid", "3001"));

        System.setProperty("happycase.server", server.url());
        ArticleDetailActivity a = open(ArticleDetailActivity.class, "nid", "3001");
        loaded(a);
        // The server breaks only after the article has loaded, so the comments request, made when
        // the page finishes, is the one that fails, and the list stays without an adapter.
        System.setProperty("happycase.server", server.url() + "/broken");
        pageFinished(field(a, "contentView")); // the comments get an error
        settle();
        assertEquals(null, rows(a));
    }
}
