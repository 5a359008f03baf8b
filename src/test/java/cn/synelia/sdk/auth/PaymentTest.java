/*
 * Drives both native payment paths through the dialog's page bridge: a payMessage JSON with
 * payType 1 goes to WeChat, and payType 2 goes to Alipay. Each path is tested with the app
 * missing, where a warning with a fixed title appears. It is also tested with the app installed,
 * where the app's answer leads to the result page and payClose reports 0 or 999. PayTask answers
 * 6001 and the WeChat request answers -2 unless setNextResultStatus or setNextErrCode chose the
 * next answer, so the default outcome is a cancel.
 */
package cn.synelia.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.synelia.sdk.auth.config.SDKConfig;
import cn.synelia.sdk.auth.pay.alipay.AliPayTool;
import cn.synelia.sdk.auth.pay.listener.OnSuccessAndErrorListener;
import cn.synelia.sdk.auth.wxapi.WXPayEntryActivity;

public class PaymentTest extends PayDialogTestBase {

    /**
     * The WeChat parameters as the page would send them. Their appid, wx1, is what ends up in
     * SDKConfig.APP_ID.
     */
    private static final String WX_PAY = "{\"payType\":1,\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pre\","
            + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1\",\"noncestr\":\"n\",\"sign\":\"s\",\"signType\":\"MD5\"}";
    //结果页加载后随即刷新，最后加载的是刷新脚本
    private static final String RESULT_PAGE_RELOAD = "javascript:window.location.reload( true )";
    private static final String ALI_PAY = "{\"payType\":2,\"payReq\":\"app_id=1&biz_content=x\"}";

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's PackageManager so getPackageInfo finds it,
        // simulating an installed WeChat or Alipay.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertWarning(String title) {
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) warning.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the confirm button must dismiss the warning.
        warning.findViewById(R.id.btn_pos).performClick();
        assertFalse(warning.isShowing());
    }

    //支付宝在子线程回调，等待结果页加载
    private void awaitResultPage() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds in all). Each round idles the main
        // looper so work posted from the Alipay worker thread can run.
        for (int i = 0; i < 500 && !RESULT_PAGE_RELOAD.equals(lastLoadedUrl()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(RESULT_PAGE_RELOAD, lastLoadedUrl());
    }

    @Test
    public void alipayNotInstalledWarns() throws InterruptedException {
        open("o1");
        payMessage(ALI_PAY);
        assertWarning("未安装支付宝或支付宝版本过低");
    }

    private void payWithAlipay() throws InterruptedException {
        open("o1");
        // Installing before payMessage moves past the not-installed warning to the actual payment
        // call.
        install("com.eg.android.AlipayGphone");
        payMessage(ALI_PAY);
        awaitResultPage();
    }

    @Test
    public void alipayUnpaidLoadsResultPageAndReportsCancel() throws InterruptedException {
        payWithAlipay();
        js().payClose();
        assertEquals(Collections.singletonList("999"), codes);
    }

    @Test
    public void alipayPaidReportsPaid() throws InterruptedException {
        // 9000 is the next Alipay answer, which AliPayTool maps to 0.
        PayTask.setNextResultStatus("9000");
        payWithAlipay();
        js().payClose();
        assertEquals(Collections.singletonList("0"), codes);
    }

    @Test
    public void aliPayToolMapsOtherStatusToFailed() throws InterruptedException {
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        PayTask.setNextResultStatus("4000");
        AliPayTool.aliPay(Robolectric.setupActivity(Activity.class), "order", new OnSuccessAndErrorListener() {
            @Override
            public void onSuccess(String code) {
                answers.add("success " + code);
            }

            @Override
            public void onError(String code) {
                answers.add("error " + code);
            }
        });
        // The listener fires on AliPayTool's worker thread, so the queue hands the answer back;
        // 4000 maps to error 1.
        assertEquals("error 1", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void wechatNotInstalledWarns() throws InterruptedException {
        open("o1");
        payMessage(WX_PAY);
        assertWarning("未安装微信或微信版本过低");
    }

    private void payWithWechat() throws InterruptedException {
        open("o1");
        install("com.tencent.mm");
        payMessage(WX_PAY);
        // The appid from the JSON must be in SDKConfig.APP_ID before WXPayEntryActivity reads it.
        assertEquals("wx1", SDKConfig.APP_ID);
        Intent toWechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), toWechat.getComponent().getClassName());
        // Running the started WXPayEntryActivity delivers the answer, and it must finish itself at
        // once.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, toWechat).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatUnpaidLoadsResultPageAndReportsCancel() throws InterruptedException {
        payWithWechat();
        // WeChat's default answer of -2 still loads the result page, and closing it then reports
        // 999.
        assertEquals(RESULT_PAGE_RELOAD, lastLoadedUrl());
        js().payClose();
        assertEquals(Collections.singletonList("999"), codes);
    }

    @Test
    public void wechatPaidReportsPaid() throws InterruptedException {
        // An errCode of 0 for the next request makes the flow report 0.
        WXAPIFactory.setNextErrCode(0);
        payWithWechat();
        js().payClose();
        assertEquals(Collections.singletonList("0"), codes);
    }

    @Test
    public void wechatAnswerAfterBackPressIsNotLoaded() throws InterruptedException {
        open("o1");
        install("com.tencent.mm");
        payMessage(WX_PAY);
        dialog.onBackPressed();
        // WeChat answers only after back has closed the dialog. codes still holds just the
        // back-press 999, so the late answer adds no second result.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(Collections.singletonList("999"), codes);
    }

    @Test
    public void baseActivityColoursBarsWithDarkStatusIcons() {
        Window window = Robolectric.setupActivity(WXPayEntryActivity.class).getWindow();
        assertEquals(Color.WHITE, window.getStatusBarColor());
        assertEquals(Color.WHITE, window.getNavigationBarColor());
        // Expects the base activity to paint both bars white and set the light-status-bar flag,
        // giving dark status icons.
        assertNotEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
