/*
 * Follows the first start from SplashActivity through the intro pager into MainActivity2, and a
 * later start that goes straight to MainActivity2. Both paths turn on shared preferences: the
 * intro's enter button stores "main" and "version_code", and a stored version_code of 2 makes the
 * splash skip the intro.
 */
package com.solsano.mlyx.rest;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.AppIntroActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.SplashActivity;
import com.solsano.mlyx.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIntroTest {

    /**
     * Advances the main looper three seconds so the splash's delayed hand-off runs, then returns
     * the intent it started.
     */
    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheIntroAndItsLastPageEntersTheApp() {
        Intent next = startSplash();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.yindao_pager);
        View enter = intro.findViewById(R.id.toMainBtn);
        // Index 2 is the third page, where the enter button stays hidden; only index 3, the last
        // page, shows it.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Entering stores main as 1 and version_code as 2, the same value the second test presets
        // to skip the intro.
        assertEquals(1, SpUtils.get(intro, "main", 0));
        assertEquals(2, SpUtils.get(intro, "version_code", 0));
    }

    @Test
    public void secondStartSkipsTheIntro() {
        // Storing version_code 2 before the splash starts is what marks the intro as already seen.
        SpUtils.put(RuntimeEnvironment.getApplication(), "version_code", 2);
        assertEquals(MainActivity2.class.getName(), startSplash().getComponent().getClassName());
    }
}
