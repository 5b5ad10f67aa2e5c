/*
 * Runs the app's start path under Robolectric against the test shop server and prints what the
 * main screen shows; it asserts nothing. The splash is built and its delayed start allowed to run.
 * If the next screen is AppIntroActivity, the intro is moved to its last page and its enter button
 * clicked, and the intent from that click starts MainActivity2. After three seconds of real-time
 * looping, it prints the labels of the bottom tabs, marking the checked one. It also prints, for
 * each shown list under the content area, the visible texts of every adapter row.
 */
package com.solsano.mlyx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsano.mlyx.activity.AppIntroActivity;
import com.solsano.mlyx.activity.MainActivity2;
import com.solsano.mlyx.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the launcher activity against the replacement server, then what MainActivity2 shows.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the server before any activity is built, so the splash's requests already have
        // somewhere to go.
        TestServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper's clock forward 2 s so the splash's delayed start runs;
        // getNextStartedActivity then returns the intent it sent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (AppIntroActivity.class.getName().equals(next.getComponent().getClassName())) {
            // first start: the intro, whose last page's button enters the app
            Activity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
            System.out.println("== AppIntroActivity (first start)");
            ((ViewPager) intro.findViewById(R.id.yindao_pager)).setCurrentItem(3);
            // Page index 3 is selected before the click; the click's intent then replaces next, so
            // the MainActivity2 build below uses whichever path was taken.
            intro.findViewById(R.id.toMainBtn).performClick();
            next = shadowOf(intro).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        // Polls for 3 s of wall time: each pass delivers 50 ms of posted work on the looper, and
        // the sleep lets answers on HTTP threads arrive.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("== " + main.getClass().getSimpleName());
        // The tabs are RadioButtons in a RadioGroup, so isChecked marks the tab currently on
        // screen.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            System.out.println("tab: " + tab.getText() + (tab.isChecked() ? " (shown)" : ""));
        }
        printLists(main.findViewById(R.id.main_content));
    }

    private static void printLists(View view) {
        // Only lists that are currently shown are printed, which skips lists on hidden tabs; any
        // other ViewGroup is searched recursively.
        if (view instanceof AbsListView && view.isShown()) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> texts = new ArrayList<>();
                // getView with a null convertView builds each row fresh, so rows outside the
                // visible area are printed too, numbered from 1.
                collectTexts(adapter.getView(i, null, (ViewGroup) view), texts);
                System.out.println("item " + (i + 1) + ": " + String.join(" | ", texts));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A visible TextView with text is added whole, and Buttons and EditTexts count because
        // they are TextViews; hidden or empty ones add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
