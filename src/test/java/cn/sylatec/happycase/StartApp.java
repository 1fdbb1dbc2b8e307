/*
 * Builds MainActivity under Robolectric after pointing the happycase.server property at a
 * StubServer. It then repeatedly idles the main looper and re-reads every visible text until the
 * screen has filled in. Next it draws the decor view into a bitmap, saves it as a PNG and prints
 * the texts. It passes only if at least eight texts were found.
 */
package cn.sylatec.happycase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.sylatec.happycase.activity.MainActivity;
import stubserver.StubServer;

/**
 * The start: runs MainActivity against the replacement server, writes a screenshot of the first
 * screen to target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // Set before the activity is built, so it is already in place when setup() runs the
        // activity's start-up.
        System.setProperty("happycase.server", server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            // let the first screen load: the featured cases arrive from the server, then the images
            for (long end = System.currentTimeMillis() + 10000, images = 40; (texts.size() < 8 || images-- > 0)
                    && System.currentTimeMillis() < end; ) {
                // The loop polls every 50 ms and runs while fewer than 8 texts are found. Once
                // there are 8, the short-circuited images-- lets it run 40 more rounds, about two
                // seconds, for the images. Ten seconds ends the loop either way.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                texts.clear();
                collectTexts(screen, texts);
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, or this throws and the test fails.
            FileOutputStream out = new FileOutputStream("target/start.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: target/start.png");
            for (String text : texts) {
                System.out.println(text);
            }
            assertTrue(texts.toString(), texts.size() >= 8);
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped along with all their children, so only visible
        // texts are counted, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
