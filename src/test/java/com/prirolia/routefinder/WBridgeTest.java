/*
 * Exercises WBridge's static entry points against a MainActivity started before each test.
 * Engine.Bridge records each dialog button tag passed on, and the AppHelp dialogs and notification
 * count show what the support calls did.
 */
package com.prirolia.routefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import jp.flexfirm.apphelp.AppHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBridgeTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void clearEngine() {
        // dialogTags is static and outlives each test, so it is emptied to keep each test's tags
        // apart.
        Engine.Bridge.dialogTags.clear();
    }

    private static AlertDialog latestDialog() {
        // Runs queued main-looper tasks first, so a dialog shown through a posted task is already
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private SharedPreferences prefs() {
        // The preferences file where the notification count is checked, opened in private mode.
        return activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void addFuchiViewPutsTheFrameOverTheLayout() {
        WBridge.addFuchiView();

        // The frame must be the last child, the one drawn on top.
        View top = activity.getLayout().getChildAt(activity.getLayout().getChildCount() - 1);
        assertEquals(R.drawable.fuchi, shadowOf(((ImageView) top).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hideSystemUISetsImmersiveFullScreen() {
        WBridge.hideSystemUI();

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with wanted checks only these three bits, so the layout flags that hideSystemUI
        // also sets don't break the check.
        assertEquals(wanted, flags & wanted);
    }

    @Test
    public void backDialogHandsThePressedButtonToTheEngine() {
        WBridge.showBackDialog("Quit", "Quit the game?", "Cancel", "Yes", "No");
        AlertDialog dialog = latestDialog();

        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive click should reach the engine as BUTTON_POSITIVE; idling lets the click's
        // dispatch run first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), Engine.Bridge.dialogTags);

        // An empty negative title leaves that button hidden (GONE) in the dialog.
        WBridge.showBackDialog("Quit", "Quit the game?", "Cancel", "Yes", "");
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void isTabletOnlyForALargeScreenInItsRotation() {
        // Expected: true for 800×1280 dp in portrait, false once switched to landscape, and false
        // for a 360×640 dp portrait screen.
        assertTrue(WBridge.isTablet());

        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(WBridge.isTablet());

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        assertFalse(WBridge.isTablet());
    }

    @Test
    public void safeInsetsAreZeroWithoutACutout() {
        // With no display cutout, all four insets, in the order top, right, bottom, left, are 0.
        assertEquals("0,0,0,0", WBridge.getSafeTopRightBottomLeftCSVString());
    }

    @Test
    public void inquiryAndIssueHistoryShowAppHelpScreens() {
        WBridge.inquiry();
        assertEquals("AppHelp: inquiry", shadowOf(latestDialog()).getTitle().toString());

        WBridge.showIssueHistory();
        assertEquals("AppHelp: issue history", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void notificationCountIsStoredAndResetOnError() {
        // AppHelp then reports 3 through its success handler. Idling delivers that message before
        // the stored count is read; the default -1 tells a missing entry apart from a stored 0.
        WBridge.appHelp.setNotificationCount(3);
        WBridge.initAppliHelpNotificationCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs().getInt("AppliHelpNotificationCount", -1));

        // A set failure makes AppHelp call the error handler instead, and the stored count is
        // expected to become 0.
        WBridge.appHelp.setFailure(new Exception("offline"));
        WBridge.initAppliHelpNotificationCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs().getInt("AppliHelpNotificationCount", -1));
    }

    @Test
    public void withoutAppHelpTheSupportCallsDoNothing() {
        AppHelp appHelp = WBridge.appHelp;
        // appHelp is static, so the finally block puts it back for the other tests even when an
        // assertion fails.
        WBridge.appHelp = null;
        try {
            WBridge.inquiry();
            WBridge.showIssueHistory();
            WBridge.initAppliHelpNotificationCount();

            assertNull(latestDialog());
            assertFalse(prefs().contains("AppliHelpNotificationCount"));
        } finally {
            WBridge.appHelp = appHelp;
        }
    }
}
