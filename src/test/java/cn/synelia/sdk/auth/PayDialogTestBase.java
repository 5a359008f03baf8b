/*
 * Gives the PayDialog tests a fresh activity and dialog on each open call, opened as a caller
 * would, and records every result code the PayRequest receives. codes outlives each open within a
 * test, so several opens accumulate results.
 */
package cn.synelia.sdk.auth;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

//打开支付页面，如调用方那样；记录 PayRequest 收到的结果
@RunWith(RobolectricTestRunner.class)
public abstract class PayDialogTestBase {

    final List<String> codes = new ArrayList<>();
    Activity activity;
    PayDialog dialog;
    WebView webView;

    void open(String orderId) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SDKTheme);
        // Success codes are stored as they are and failures with a "failed" prefix. An expected
        // plain 999 therefore means the cancel arrived through onSuccess.
        dialog = new PayDialog(activity).setInit("app 1", orderId, "m&1", "tok=").setPayRequest(new PayRequest() {
            @Override
            public void onSuccess(String code) {
                codes.add(code);
            }

            @Override
            public void onFailed(String code) {
                codes.add("failed " + code);
            }
        });
        dialog.show();
        webView = dialog.findViewById(R.id.wb_dialog_instagram);
    }

    PayDialog.XFTJsApi js() {
        // The page bridge is the object the WebView exposes to JavaScript under the name android.
        return (PayDialog.XFTJsApi) shadowOf(webView).getJavascriptInterface("android");
    }

    //页面的 JS 调用在 WebView 的子线程到达
    void payMessage(final String json) throws InterruptedException {
        // A Throwable from the bridge thread is captured here so that join plus assertNull fails
        // the test on the test thread. idle then runs whatever main-thread work is queued.
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    js().payMessage(json);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        bridge.start();
        bridge.join();
        assertNull(thrown[0]);
        idle();
    }

    String lastLoadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
