/*
 * Opens each of the three detail screens in turn and taps the collect menu item twice. After each
 * tap the test checks both the stored state in CollectManager, keyed by type and nid, and the icon
 * shown on the menu item. The icon is found by walking the decor view down to the action bar's
 * ActionMenuView and asking Robolectric which resource the drawable was created from.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.util.CollectManager;

/** The favourite menu of the case (type 1), challenge (2) and article (3) screens. */
public class FavouritesTest extends ScreenTest {

    @Test
    public void favouriteTogglesOnAndOffWithItsIcon() throws Exception {
        // Each row lists the screen class, the nid, and the collect type that CollectManager
        // stores it under.
        Object[][] screens = {{CaseDetailActivity.class, "1001", 1}, {ChallengeDetailActivity.class, "2001", 2},
                {ArticleDetailActivity.class, "3001", 3}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) s[0], "nid", (String) s[1]);
            loaded(a);
            assertEquals(R.drawable.collect_icon, icon(a));

            // Each click toggles the stored favourite and swaps the icon; idle runs pending
            // main-looper work before the checks.
            shadowOf(a).clickMenuItem(R.id.action_menu_collect);
            idle();
            assertTrue(CollectManager.isCollected(a, (Integer) s[2], (String) s[1]));
            assertEquals(R.drawable.collect_ok_icon, icon(a));

            shadowOf(a).clickMenuItem(R.id.action_menu_collect);
            idle();
            assertFalse(CollectManager.isCollected(a, (Integer) s[2], (String) s[1]));
            assertEquals(R.drawable.collect_icon, icon(a));
        }
    }

    /** The icon of the collect item in the action bar's menu. */
    private static int icon(Activity a) {
        Menu menu = menu(a.getWindow().getDecorView());
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which identifies the icon.
        return shadowOf(menu.findItem(R.id.action_menu_collect).getIcon()).getCreatedFromResId();
    }

    /**
     * Depth-first search for the first ActionMenuView in the tree; a view that is not a group ends
     * its loop at once, and null comes back when none is found.
     */
    private static Menu menu(View v) {
        if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Menu m = menu(((ViewGroup) v).getChildAt(i));
            if (m != null) return m;
        }
        return null;
    }
}
