/*
 * Stand-in for the AppHelp support SDK, which no registry serves. It shows plain screens in place of
 * the service's own, and its notification count is its own: 0 until a test's own call sets it.
 */
package jp.flexfirm.apphelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public class AppHelp {

    private int notificationCount;
    private Throwable failure;

    /** For tests: the count that getNotificationCount reports. */
    public void setNotificationCount(int count) {
        notificationCount = count;
    }

    /** For tests: getNotificationCount fails with this, while it is not null. */
    public void setFailure(Throwable failure) {
        this.failure = failure;
    }

    public void showAppHelp(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("AppHelp: inquiry").show();
    }

    public void showIssueHistory(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("AppHelp: issue history").show();
    }

    public void getNotificationCount(Activity activity, Handler success, Handler error) {
        if (failure != null) {
            error.sendMessage(error.obtainMessage(0, failure));
        } else {
            success.sendMessage(success.obtainMessage(0, Integer.toString(notificationCount)));
        }
    }
}
