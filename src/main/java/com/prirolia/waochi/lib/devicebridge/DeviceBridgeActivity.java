package com.prirolia.waochi.lib.devicebridge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Keeps the activity created last, for the static entry points that the native side calls.
 */
public class DeviceBridgeActivity extends Activity {

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
