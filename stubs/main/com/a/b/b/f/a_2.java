// Stand-in for the WeChat open SDK's API object, under the name the app calls: WeChat is installed
// and new enough, and a send-auth request is answered as the WeChat app would, on the default EventBus.
package com.a.b.b.f;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

public class a_2 {
    private final String appId;

    a_2(String appId) {
        this.appId = appId;
    }

    /** Whether WeChat is installed. */
    public boolean a() {
        return true;
    }

    /** Registers the app id with WeChat. */
    public boolean a(String appId) {
        return true;
    }

    /** The API level the installed WeChat supports. */
    public int b() {
        return 0x22000001;
    }

    /**
     * Sends a request. A send-auth request is granted: the response (error code 0 and a code made
     * from the app id, scope and state) is posted on the main thread, as when WeChat hands back.
     */
    public boolean a(com.a.b.b.e.a_2.a_3 request) {
        final com.a.b.b.e.a_2.b_2 response = new com.a.b.b.e.a_2.b_2();
        response.a = 0;
        response.b = "wx" + Integer.toHexString((appId + ":" + request.c + ":" + request.d).hashCode());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                EventBus.getDefault().post(response);
            }
        });
        return true;
    }
}
