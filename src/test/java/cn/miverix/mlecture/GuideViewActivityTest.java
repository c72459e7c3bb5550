/*
 * Checks the guide screens: the pager holds four pages, and the enter view appears only on the
 * last one. Clicking it starts the login screen, which is then built from the captured intent and
 * checked for its title.
 */
package cn.miverix.mlecture;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.miverix.mlecture.activity.GuideViewActivity;
import cn.miverix.mlecture.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {

    @Test
    public void fourGuidePagesThenEnterOpensLogin() {
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpage);
        View enter = guide.findViewById(R.id.guideTv);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            // Switching page without smooth scrolling happens at once, so the enter view's
            // visibility can be read straight after.
            pager.setCurrentItem(page, false);
            assertEquals("page " + page, page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }

        enter.performClick();
        // Robolectric records the started intent instead of launching it. Building LoginActivity
        // from that intent shows that it really opens.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("一起微课登录", ((TextView) login.findViewById(R.id.title)).getText().toString());
    }
}
