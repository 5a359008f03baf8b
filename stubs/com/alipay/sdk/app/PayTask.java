// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry here serves: it opens no Alipay
// app and answers every payment as cancelled by the user (resultStatus 6001), unless a test's own call to
// setNextResultStatus chose the answer of the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * The real payV2 opens Alipay. This stub returns only resultStatus.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextResultStatus == null ? "6001" : nextResultStatus);
            nextResultStatus = null;
        }
        return result;
    }
}
