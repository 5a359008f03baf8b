/*
 * Opens the payment dialog in a Robolectric activity the way a caller would, with the four order
 * values taken from system properties. It then prints the address the WebView loaded and any
 * result code.
 */
package cn.synelia.sdk.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

//示例：调用方打开支付页面，打印加载的地址和收到的结果码
//mvn -B -q test -Dtest=PayDialogExample -DappId=… -DorderId=… -DmerchantId=… -DtmpToken=…
@RunWith(RobolectricTestRunner.class)
public class PayDialogExample {

    @Test
    public void openPayPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SDKTheme);
        // A property that was not passed reaches setInit as null.
        PayDialog dialog = new PayDialog(activity)
                .setInit(System.getProperty("appId"), System.getProperty("orderId"),
                        System.getProperty("merchantId"), System.getProperty("tmpToken"))
                .setPayRequest(new PayRequest() {
                    @Override
                    public void onSuccess(String code) {
                        System.out.println("onSuccess: " + code);
                    }

                    @Override
                    public void onFailed(String code) {
                        System.out.println("onFailed: " + code);
                    }
                });
        dialog.show();
        WebView webView = dialog.findViewById(R.id.wb_dialog_instagram);
        String url = shadowOf(webView).getLastLoadedUrl();
        // No loaded address means the dialog did not open the page, as PayDialogTest shows for an
        // empty orderId.
        System.out.println(url == null ? "No page loaded: a value is missing" : "Loaded: " + url);
        // Back closes the dialog and, as PayDialogTest expects, delivers 999 through onSuccess.
        dialog.onBackPressed();
    }
}
