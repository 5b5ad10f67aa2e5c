// Stand-in for the WeChat SDK (not served; billing): the base of an answer WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 paid, -1 failed, -2 cancelled by the user. */
    public int errCode;
}
