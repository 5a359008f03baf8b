package cn.synelia.sdk.auth.config;

/**
 * Static, so the value lasts for the whole process and carries over between payments.
 */
public class SDKConfig {

    //微信支付的 appId，由 PayDialog 在支付前设置，WXPayEntryActivity 读取
    public static String APP_ID = "";
}
