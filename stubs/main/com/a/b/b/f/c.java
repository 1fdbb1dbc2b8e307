// Stand-in for the WeChat open SDK's API factory, under the name the app calls.
package com.a.b.b.f;

import android.content.Context;

public class c {
    public static a_2 a(Context context, String appId, boolean checkSignature) {
        return new a_2(appId);
    }
}
