/*
 * Callback through which the payment dialog reports its result code.
 */
package cn.synelia.sdk.auth;

public interface PayRequest {

    void onSuccess(String code);

    void onFailed(String code);
}
