// Stand-in for the WeChat OpenSDK's request base class.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
    public String transaction;
}
