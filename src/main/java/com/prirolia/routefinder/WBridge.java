/*
 * Static entry points for Android-only work, called from native code. UI requests (the frame view,
 * hiding system bars, the back-button dialog) and the help screens are posted to the activity's UI
 * thread and return before they run. The tablet check and the safe-inset query answer at once. The
 * help calls use the shared appHelp field and do nothing while it is null. The notification count
 * is fetched asynchronously and stored in a shared preferences file under one key, with 0 written
 * on failure.
 */
package com.prirolia.routefinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import jp.flexfirm.apphelp.AppHelp;

public class WBridge {

    private static void LogD(String text){ MainActivity.LogD(text); }
    // Android固有のコード専用のクラス

    // ネイティブ側の関数を呼び出す
    public native static void showDialogWithTitleCallback(int tag);
    /**
     * Native static methods bound from the loaded native library; calling one before that library
     * is loaded throws UnsatisfiedLinkError.
     */
    public native static void appexit();

    // Fuchiの追加
    public static void addFuchiView() {
        // The view change must run on the UI thread, so this only queues it; the caller returns
        // before the view is added.
        MainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)MainActivity.getActivity()).addFuchiView();
            }
        });
    }

    // ナビゲーションバーなどの非表示(メインスレッドでの同期が必要)
    public static void hideSystemUI() {
        // Also asynchronous: the caller continues at once and the system UI is hidden later, when
        // the UI thread runs the task.
        MainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)MainActivity.getActivity()).hideSystemUI();
            }
        });
    }

    // バックボタンが押された場合のダイアログを表示する
    public static void showBackDialog(final String title, final String message, final String cancelbuttontitle, final String positivebuttontitle, final String negativebuttontitle){
        MainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The five strings are captured as finals and passed through unchanged to the
                // activity's dialog builder.
                MainActivity.showDialogWithTitle(title, message, cancelbuttontitle, positivebuttontitle, negativebuttontitle);
            }
        });
    }

    /**
     * Divides pixel size by density to get dp. Any size meeting 800x1200 also meets 600x900, so
     * the result is true exactly when width is at least 600 dp and height at least 900 dp.
     * Example: 1200x1920 px at density 2.0 is 600x960 dp, so true. Width and height follow the
     * current orientation, so a 960x600 dp landscape screen gives false.
     */
    public static boolean isTablet() {
        boolean returnflg = false;
        WindowManager wm = (WindowManager)DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        float widthDp = disp.getWidth()/metrics.density;
        float heightDp = disp.getHeight()/metrics.density;
        if (((widthDp >= 800.0f) && (heightDp >= 1200.0f)) || ((widthDp >= 600.0f) && (heightDp >= 900.0f))) {
            returnflg = true;
        }

        return returnflg;
    }

    /**
     * Shared by the three help methods; while it is null each of them returns without doing
     * anything.
     */
    public static AppHelp appHelp;

    public static void inquiry() {
        DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the task executes on the UI thread, not when inquiry is
                // called.
                if (appHelp == null) return;

                appHelp.showAppHelp(DeviceBridgeActivity.getActivity());
            }
        });
    }

    public static void showIssueHistory() {
        DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appHelp == null) return;

                appHelp.showIssueHistory(DeviceBridgeActivity.getActivity());
            }
        });
    }

    public static void initAppliHelpNotificationCount() {
        DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appHelp == null) return;

                // 成功時のコールバック
                Handler success = new Handler() {
                    // Created inside the UI-thread task with the no-argument constructor, so both
                    // handlers are bound to the UI thread's looper and their callbacks run there.
                    @Override
                    public void handleMessage( Message msg ){
                        super.handleMessage(msg);
                        // 通知件数の取得
                        int count = Integer.parseInt(msg.obj.toString());

                        // The preferences are opened in private mode and written with commit,
                        // which writes before returning. The key is the same one the error handler
                        // resets.
                        SharedPreferences objData = DeviceBridgeActivity.getActivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor objEditor = objData.edit();
                        objEditor.putInt("AppliHelpNotificationCount", count);
                        objEditor.commit();
                    }
                };

                // 失敗時のコールバック
                Handler error = new Handler(){
                    @Override
                    public void handleMessage( Message msg ) {
                        super.handleMessage(msg);
                        // エラーのスローアブル取得
                        Throwable t = (Throwable) msg.obj;
                        t.printStackTrace();

                        SharedPreferences objData = DeviceBridgeActivity.getActivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor objEditor = objData.edit();
                        objEditor.putInt("AppliHelpNotificationCount", 0);
                        objEditor.commit();

                    }
                };

                // Only starts the request; the result arrives later through exactly one of the two
                // handlers above.
                appHelp.getNotificationCount(DeviceBridgeActivity.getActivity(), success, error);
            }
        });
    }

    /**
     * Returns the cutout safe insets in pixels, ordered top,right,bottom,left (for example
     * "96,0,0,0"). Below API 28, or when the display has no cutout, it returns "0,0,0,0".
     */
    public static String getSafeTopRightBottomLeftCSVString(){
        String safestr = "0,0,0,0";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            DisplayCutout dispcut = DeviceBridgeActivity.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if(dispcut == null){
                return safestr;
            }
            safestr = Integer.toString(dispcut.getSafeInsetTop()) + "," + Integer.toString(dispcut.getSafeInsetRight()) + "," + Integer.toString(dispcut.getSafeInsetBottom()) + "," + Integer.toString(dispcut.getSafeInsetLeft());
        }
        return safestr;
    }

}
