/*
 * Checks the payment dialog's behaviour as seen from outside: the page address it loads, the codes
 * reported when the page or the user closes it, how link clicks are routed, and the no-network
 * views. Each test opens a dialog through the base class with appId "app 1", merchantId "m&1" and
 * tmpToken "tok=".
 */
package cn.synelia.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class PayDialogTest extends PayDialogTestBase {

    @Test
    public void showLoadsThePortalUrlWithEncodedValues() {
        open("o 1");
        // Spaces become +, & becomes %26 and = becomes %3D, so the order id "o 1" appears as o+1.
        assertEquals("https://openapi.payservice.example/ui/pay/#/?appId=app+1&orderId=o+1&merchantId=m%261&tmpToken=tok%3D",
                lastLoadedUrl());
    }

    @Test
    public void emptyOrderIdLoadsNothing() {
        open("");
        // With an empty orderId, no address is loaded at all.
        assertNull(lastLoadedUrl());
    }

    @Test
    public void pagePayCloseWithCode12ReportsPaid() {
        open("o1");
        // The page closing with code 12 counts as paid: exactly one 0 is reported and the dialog
        // is dismissed.
        js().payClose("12");
        assertEquals(Collections.singletonList("0"), codes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pagePayCloseWithoutPaymentReportsCancel() {
        open("o1");
        // Closing with no code reports the cancel code 999.
        js().payClose();
        assertEquals(Collections.singletonList("999"), codes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyBackPressAndCloseButtonReportCancel() {
        open("o1");
        // Each of the three exits closes its own freshly opened dialog. codes collects across all
        // three, giving three 999s.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        open("o1");
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        open("o1");
        dialog.findViewById(R.id.iv_back).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("999", "999", "999"), codes);
    }

    @Test
    public void payPhoneAndOtherSiteLinksStartViewPayPagesLoadInPage() {
        open("o1");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // WeChat pay links, phone numbers and other sites are each handed to the system as
        // ACTION_VIEW with the same address. The callback returns true, so the WebView does not
        // load them itself.
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "tel:10086", "https://shop.example/next"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // An address under the payment portal itself is loaded inside the WebView instead.
        client.shouldOverrideUrlLoading(webView, "https://openapi.payservice.example/ui/pay/#/next");
        assertEquals("https://openapi.payservice.example/ui/pay/#/next", lastLoadedUrl());
    }

    @Test
    public void alipayLinkWithoutAlipayOffersInstall() {
        open("o1");
        // With activity checking on, starting an intent nothing can handle fails, which is how a
        // missing Alipay app is simulated here.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog);
        assertTrue(alert.isShowing());
    }

    @Test
    public void networkLossShowsNoNetworkViewsAndReloadHidesThem() {
        open("o1");
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // Dropping the active network and sending the connectivity broadcast should make the
        // dialog show its no-network panel and toolbar once the main looper is idled.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        View netRoot = dialog.findViewById(R.id.ll_net_root);
        View toolbar = dialog.findViewById(R.id.rl_toobar);
        assertEquals(View.VISIBLE, netRoot.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // With the network restored, the load button reloads the WebView once. The panel and
        // toolbar are expected to be hidden within 500 ms.
        dialog.findViewById(R.id.btn_load).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, netRoot.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
