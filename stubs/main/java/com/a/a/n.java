// Volley's Response under its obfuscated name: the listener interfaces that the app implements.
package com.a.a;

public class n {

    /** Response.Listener. */
    public interface b_2<T> {
        void a(T response);
    }

    /** Response.ErrorListener. */
    public interface a_2 {
        void a(s error);
    }
}
