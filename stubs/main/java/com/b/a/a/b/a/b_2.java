// Universal Image Loader's FailReason under its obfuscated name: a() is its type.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {

    private final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }

    public FailReason.FailType a() {
        return reason.getType();
    }
}
