// Stand-in for the WeChat open SDK's SendAuth (request Req, response Resp). In the real SDK errCode
// is inherited from BaseResp.
package com.tencent.mm.opensdk.modelmsg;

public final class SendAuth {
    /** Send-auth request. */
    public static class Req {
        public String scope;
        public String state;
    }

    /** Send-auth response: errCode 0 ok, -2 cancelled, -4 denied; code is the auth code. */
    public static class Resp {
        public int errCode;
        public String code;
    }
}
