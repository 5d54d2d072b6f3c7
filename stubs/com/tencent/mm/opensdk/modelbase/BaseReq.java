// Stand-in for a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String openId;
    public String transaction;
}
