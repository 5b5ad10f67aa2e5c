/*
 * Covers how the address screen's market fragment reacts to the answer to its coarse-location
 * permission request. A grant creates an AMapLocationClient, and the client is no longer started
 * after that. A denial shows a toast and leaves no client. The fragment's private locationClient
 * field is read by reflection, as it is the test's only view of whether location was started.
 */
package com.solsano.mlyx.rest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocationClient;
import com.solsano.mlyx.activity.ModifyAddressActivity;
import com.solsano.mlyx.fragment.CommunityMarketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityMarketTest {

    /**
     * Takes the activity's last permission request, asserts it asks for ACCESS_COARSE_LOCATION
     * alone, and replays the given answer to onRequestPermissionsResult. On a grant it also
     * records the permission on the application, so later permission checks agree with the result
     * passed in. Idling the main looper then runs whatever the callback posted.
     */
    private ShadowActivity.PermissionsRequest openAndAnswer(ModifyAddressActivity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Reads locationClient from the first CommunityMarketFragment found; null means location was
     * never started, and a missing fragment fails the test.
     */
    private AMapLocationClient locationClient(ModifyAddressActivity activity) throws Exception {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommunityMarketFragment) {
                Field field = CommunityMarketFragment.class.getDeclaredField("locationClient");
                field.setAccessible(true);
                return (AMapLocationClient) field.get(fragment);
            }
        }
        throw new AssertionError("no market fragment");
    }

    @Test
    public void grantedLocationIsTakenOnceFromTheDevice() throws Exception {
        ModifyAddressActivity activity = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
        // No client exists before the permission is answered.
        assertNull(locationClient(activity));
        openAndAnswer(activity, PackageManager.PERMISSION_GRANTED);
        AMapLocationClient client = locationClient(activity);
        assertNotNull(client);
        // the first good fix stops the client
        assertFalse(client.isStarted());
    }

    @Test
    public void deniedLocationTellsTheUser() throws Exception {
        ModifyAddressActivity activity = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
        // Unlike a grant, a denial is not recorded on the application, so the permission stays
        // unheld.
        openAndAnswer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("获取地理位置权限失败", ShadowToast.getTextOfLatestToast());
        // A denial must not create a client at all.
        assertNull(locationClient(activity));
    }
}
