/*
 * Hosts the app in one FrameLayout that onCreate builds as the content view and getLayout hands
 * out, so other code can stack views such as the frame image on it. DeviceBridgeActivity.onCreate
 * stores this activity, and showDialogWithTitle reads it back through getActivity to build its
 * dialog. The pressed button goes on to WBridge.showDialogWithTitleCallback. onCreate also asks
 * for camera and microphone permission and puts a new AppHelp into WBridge.appHelp.
 */
package com.prirolia.routefinder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import jp.flexfirm.apphelp.AppHelp;

public class MainActivity extends DeviceBridgeActivity {

    private static final String TAG = "MainActivity";

    private FrameLayout mLayout;

    public static void LogD(String text) { Log.d(TAG, text); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it stores this activity as the one getActivity returns to the static
        // dialog method.
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        setContentView(mLayout);
        // カメラとマイクの許可
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        // Each onCreate replaces the AppHelp held in WBridge.appHelp with a new one.
        WBridge.appHelp = new AppHelp();
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    // 画面の枠を一番上に重ねる
    public void addFuchiView() {
        ImageView fuchi = new ImageView(this);
        fuchi.setImageResource(R.drawable.fuchi);
        fuchi.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added last, so it is drawn above every child added before it; views added afterwards go
        // over it.
        mLayout.addView(fuchi, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideSystemUI() {
        // With IMMERSIVE_STICKY, bars that a swipe brings back hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // 押されたボタン (BUTTON_NEUTRAL, BUTTON_POSITIVE, BUTTON_NEGATIVE) をネイティブ側へ返す
    public static void showDialogWithTitle(String title, String message, String cancelbuttontitle, String positivebuttontitle, String negativebuttontitle) {
        // One listener serves all three buttons; which is the DialogInterface constant of the
        // pressed one, e.g. BUTTON_POSITIVE (-1).
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WBridge.showDialogWithTitleCallback(which);
            }
        };
        // The dialog is built on the activity created last, so an activity must have been created
        // before this runs.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(cancelbuttontitle, listener)
                .setPositiveButton(positivebuttontitle, listener)
                .setNegativeButton(negativebuttontitle, listener)
                .show();
    }
}
