/*
 * Receives WeChat's payment answer, hands its errCode to WechatPayTools.onResp, then closes
 * itself.
 */
package cn.synelia.sdk.auth.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.synelia.sdk.auth.SDKBaseActivity;
import cn.synelia.sdk.auth.config.SDKConfig;
import cn.synelia.sdk.auth.pay.wechat.pay.WechatPayTools;

//微信支付结果页面
public class WXPayEntryActivity extends SDKBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public int getResourceId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKConfig.APP_ID must be set before this activity starts, and PaymentTest expects it to
        // hold the order's appid. The launch intent carries the answer.
        api = WXAPIFactory.createWXAPI(this, SDKConfig.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest answer when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatPayTools.onResp(resp.errCode);
        // finish runs right after relaying, so the activity shows nothing; PaymentTest checks
        // isFinishing.
        finish();
    }
}
