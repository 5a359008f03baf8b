// Stand-in for the WeChat OpenSDK's BaseResp, which no registry here serves: WeChat's answer, 0 paid, -2 cancelled.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
}
