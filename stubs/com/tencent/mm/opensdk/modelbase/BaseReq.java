// Stand-in for the WeChat OpenSDK's BaseReq, which no registry here serves: the base of a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
