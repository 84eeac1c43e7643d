// Universal Image Loader's ImageScaleType under its obfuscated name.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class d {
    public static final ImageScaleType EXACTLY = ImageScaleType.EXACTLY;
}
