/*
 * Tests the home title bar's delivery label. Logged out, it shows the place name that location
 * reports, and it keeps its text when an answer carries no fix. Logged in, it shows the address
 * that comes back as a HomeEvent on the default EventBus, with the "配送至：" prefix beside it.
 */
package com.solsano.mlyx.home;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.solsano.mlyx.R;
import com.solsano.mlyx.TestServer;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.event.HomeEvent;
import com.solsano.mlyx.fragment.HomeFragment1;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The delivery label on the home title bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeliveryTest {

    @After
    public void clearLocation() {
        // System properties live for the whole JVM, so the POI name one test sets is removed here
        // before the next test opens the home screen.
        System.clearProperty("amap.poiName");
    }

    private static TextView label(Home home, int id) {
        return (TextView) home.fragment.getView().findViewById(id);
    }

    @Test
    public void loggedOutTheLocationFillsTheLabel() {
        // This is set before Home.open, since the test expects this name, not the default one, to
        // reach the label.
        System.setProperty("amap.poiName", "东湖花园");
        Home home = Home.open();
        TestServer.idleUntil(() -> "东湖花园".equals(label(home, R.id.title_address_button).getText().toString()));
    }

    /** The location device may answer without any fix (null); the label keeps what it shows. */
    @Test
    public void loggedOutAnAnswerWithoutAFixKeepsTheLabel() throws Exception {
        Home home = Home.open();
        // The label must first read "人民广场" so the check after the null answer has a known text to
        // compare against.
        TestServer.idleUntil(() -> "人民广场".equals(label(home, R.id.title_address_button).getText().toString()));
        // Both fields are private, so reflection reaches the fragment's location client and then
        // the listener that client calls.
        Field client = HomeFragment1.class.getDeclaredField("locationClient"), listener = AMapLocationClient.class.getDeclaredField("listener");
        client.setAccessible(true);
        listener.setAccessible(true);

        ((AMapLocationListener) listener.get(client.get(home.fragment))).onLocationChanged(null);
        assertEquals("人民广场", label(home, R.id.title_address_button).getText().toString());
    }

    @Test
    public void loggedInTheChosenAddressFillsTheLabel() {
        Home.login(1);
        Home home = Home.open();
        // Logged in, tapping the address area must start ModifyAddressActivity before the address
        // is handed back.
        home.fragment.getView().findViewById(R.id.title_address).performClick();
        Intent next = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(ModifyAddressActivity.class.getName(), next.getComponent().getClassName());

        HomeEvent chosen = new HomeEvent(1);
        chosen.addressString = "罗湖区东门路8号";
        EventBus.getDefault().post(chosen);
        TestServer.idleUntil(() -> true);
        assertEquals("罗湖区东门路8号", label(home, R.id.title_address_button).getText().toString());
        assertEquals("配送至：", label(home, R.id.title_address_textview).getText().toString());
    }
}
