// Volley's VolleyLog under its obfuscated name: b() is its debug log.
package com.a.a;

import com.android.volley.VolleyLog;

public class t {

    public static void b(String format, Object... args) {
        VolleyLog.d(format, args);
    }
}
