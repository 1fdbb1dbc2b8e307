// Stand-in for the WeChat open SDK's IWXAPI, with the methods the app calls. The real sendReq takes
// any BaseReq; this one takes the only request the app sends.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
    /** Whether WeChat is installed. */
    boolean isWXAppInstalled();

    /** Registers the app id with WeChat. */
    boolean registerApp(String appId);

    /** The API level the installed WeChat supports. */
    int getWXAppSupportAPI();

    /** Sends a request to WeChat. */
    boolean sendReq(SendAuth.Req request);
}
