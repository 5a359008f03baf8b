package cn.synelia.sdk.auth.pay.listener;

//支付结果：0 成功，1 失败，2 未安装或版本过低，999 取消
public interface OnSuccessAndErrorListener {

    /**
     * Codes are strings, not ints.
     */
    void onSuccess(String code);

    /**
     * Receives 1, 2 or 999, where 999 means the user cancelled.
     */
    void onError(String code);
}
