// Stand-in for the WeChat OpenSDK's WXAPIFactory, which no registry here serves. Its IWXAPI opens no WeChat app:
// sendReq does WeChat's part by starting <the context's package>.wxapi.WXPayEntryActivity with the answer, unpaid
// (errCode -2, cancelled) unless a test's own call to setNextErrCode chose the answer of the next request;
// handleIntent turns that intent back into a BaseResp for the handler.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static Integer nextErrCode;

    public static void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Returns true without registering anything.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the real SDK, this starts the app's own WXPayEntryActivity instead of
                // WeChat.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.putExtra(ERR_CODE, nextErrCode == null ? -2 : nextErrCode);
                nextErrCode = null;
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
