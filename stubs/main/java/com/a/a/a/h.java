// Volley's JsonObjectRequest under its obfuscated name, handing on to com.android.volley.
package com.a.a.a;

import com.a.a.n;
import com.a.a.s;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class h extends JsonObjectRequest {

    public h(int method, String url, JSONObject body, final n.b_2<JSONObject> listener, final n.a_2 errorListener) {
        super(method, url, body, listener::a, error -> errorListener.a(new s(error)));
    }
}
