// Stand-in for the WeChat open SDK's SendAuth (request a_3, response b_2), under the names the app calls.
package com.a.b.b.e;

public class a_2 {
    /** Send-auth request: c is the scope, d the state. */
    public static class a_3 {
        public String c;
        public String d;
    }

    /** Send-auth response: a is the error code (0 ok, -2 cancelled, -4 denied), b the auth code. */
    public static class b_2 {
        public int a;
        public String b;
    }
}
