/*
 * Starts a WeChat Pay request from a JSON parameter string and relays WeChat's later answer to the
 * waiting listener. doWXPay fills a PayReq and keeps the listener in a static field.
 * WXPayEntryActivity receives the answer and calls onResp, which maps errCode to the SDK's codes.
 * Only one listener is held, so a newer payment replaces the earlier one's listener.
 */
package cn.synelia.sdk.auth.pay.wechat.pay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.synelia.sdk.auth.pay.listener.OnSuccessAndErrorListener;
import cn.synelia.sdk.auth.utils.LogUtils;

public class WechatPayTools {

    //微信的支付结果由 WXPayEntryActivity 交回
    private static OnSuccessAndErrorListener sListener;

    public static void doWXPay(Context context, String appId, String payParam, OnSuccessAndErrorListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        // payParam must be a JSON object holding each key read below. A missing key makes get
        // return null, and getAsString then throws.
        JsonObject param = new JsonParser().parse(payParam).getAsJsonObject();
        PayReq req = new PayReq();
        req.appId = param.get("appid").getAsString();
        req.partnerId = param.get("partnerid").getAsString();
        req.prepayId = param.get("prepayid").getAsString();
        req.packageValue = param.get("packageValue").getAsString();
        req.timeStamp = param.get("timestamp").getAsString();
        req.nonceStr = param.get("noncestr").getAsString();
        req.sign = param.get("sign").getAsString();
        req.signType = param.get("signType").getAsString();
        // Stored before sendReq so that onResp finds it when the answer comes back. If sending
        // fails, code 2 goes straight to this listener instead.
        sListener = listener;
        if (!api.sendReq(req)) {
            LogUtils.e("SDK WX sendReq failed");
            listener.onError("2");
        }
    }

    //微信返回的 errCode：0 成功，-2 取消，其他失败
    public static void onResp(int errCode) {
        LogUtils.e("SDK WX onResp errCode----" + errCode);
        if (sListener == null) {
            return;
        }
        if (errCode == 0) {
            sListener.onSuccess("0");
        } else if (errCode == -2) {
            sListener.onError("999");
        } else {
            sListener.onError("1");
        }
    }
}
