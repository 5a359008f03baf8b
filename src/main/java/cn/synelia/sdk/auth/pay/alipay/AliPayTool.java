/*
 * Runs an Alipay payment on a new thread and maps Alipay's resultStatus to this SDK's codes for
 * the listener.
 */
package cn.synelia.sdk.auth.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import cn.synelia.sdk.auth.pay.listener.OnSuccessAndErrorListener;
import cn.synelia.sdk.auth.utils.LogUtils;

public class AliPayTool {

    //支付宝 SDK 不能在主线程调用，结果在子线程回调
    public static void aliPay(final Activity activity, final String orderInfo, final OnSuccessAndErrorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment finishes, so the listener is called on this
                // worker thread, not the main thread.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String resultStatus = result.get("resultStatus");
                LogUtils.e("SDK alipay resultStatus----" + resultStatus);
                // 9000 becomes 0 and 6001 becomes 999. Any other status, such as 4000, becomes 1.
                if ("9000".equals(resultStatus)) {
                    listener.onSuccess("0");
                } else if ("6001".equals(resultStatus)) {
                    listener.onError("999");
                } else {
                    listener.onError("1");
                }
            }
        }).start();
    }
}
