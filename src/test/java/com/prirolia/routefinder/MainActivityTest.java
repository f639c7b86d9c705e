/*
 * Starts MainActivity under Robolectric and checks what onCreate sets up. It checks that the
 * activity is registered for getActivity, that its FrameLayout is the content view, that
 * WBridge.appHelp is set, and that camera and microphone permissions were requested in that order.
 */
package com.prirolia.routefinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersTheActivityAndAsksForCameraAndMicrophone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, DeviceBridgeActivity.getActivity());
        // android.R.id.content is the container that setContentView fills, so its first child must
        // be the activity's layout.
        assertSame(activity.getLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(WBridge.appHelp);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
