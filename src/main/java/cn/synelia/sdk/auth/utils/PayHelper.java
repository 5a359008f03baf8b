/*
 * Holds one order's identifiers and builds the payment page address from them. The address is the
 * fixed portal base followed by appId, orderId, merchantId and tmpToken as URL-encoded query
 * parameters.
 */
package cn.synelia.sdk.auth.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.synelia.sdk.auth.PayRequest;

public class PayHelper {

    private static final String URL_PORTAL = "https://openapi.payservice.example/ui/pay/#/";

    private Context mContext;
    private String appId;
    private String orderId;
    private String merchantId;
    private String tmpToken;
    private PayRequest request;

    public PayHelper(Context context, String appId, String orderId, String merchantId, String tmpToken) {
        this.mContext = context;
        this.appId = appId;
        this.orderId = orderId;
        this.merchantId = merchantId;
        this.tmpToken = tmpToken;
    }

    public void setPayRequest(PayRequest request) {
        this.request = request;
    }

    //支付页面地址
    public String getUrlPortal() {
        // Each value goes through encode. With the tests' inputs "app 1", "m&1" and "tok=", the
        // query reads appId=app+1, merchantId=m%261 and tmpToken=tok%3D.
        return URL_PORTAL + "?appId=" + encode(appId) + "&orderId=" + encode(orderId)
                + "&merchantId=" + encode(merchantId) + "&tmpToken=" + encode(tmpToken);
    }

    /**
     * A null value becomes an empty parameter. The UTF-8 exception cannot occur in practice, since
     * every Java platform must support UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
