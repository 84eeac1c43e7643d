// Volley's VolleyError under its obfuscated name.
package com.a.a;

import com.android.volley.VolleyError;

public class s extends VolleyError {

    public s(VolleyError error) {
        super(error.getMessage(), error);
    }
}
