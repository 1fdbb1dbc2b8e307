// Stand-in for the WeChat open SDK's WXAPIFactory: the API object it makes reports WeChat installed
// and new enough, and a send-auth request is answered as the WeChat app would, on the default EventBus.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

public class WXAPIFactory {
    /**
     * Context and checkSignature are ignored here; the real factory uses them to reach WeChat and
     * check its signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {
        private final String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        /**
         * This is always true in this stub; the real SDK checks the device.
         */
        @Override public boolean isWXAppInstalled() {
            return true;
        }

        @Override public boolean registerApp(String appId) {
            return true;
        }

        @Override public int getWXAppSupportAPI() {
            return 0x22000001;
        }

        /**
         * A send-auth request is granted: the response (error code 0 and a code made from the app
         * id, scope and state) is posted on the main thread, as when WeChat hands back.
         */
        @Override public boolean sendReq(SendAuth.Req request) {
            final SendAuth.Resp response = new SendAuth.Resp();
            response.errCode = 0;
            response.code = "wx" + Integer.toHexString((appId + ":" + request.scope + ":" + request.state).hashCode());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    EventBus.getDefault().post(response);
                }
            });
            return true;
        }
    }
}
