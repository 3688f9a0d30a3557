// Stand-in for the WeChat OpenSDK's response base class: WeChat's error code for the request.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_BAN = -6;
    }

    public int errCode;
}
