// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler, which no registry here serves: hears WeChat's answers.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
