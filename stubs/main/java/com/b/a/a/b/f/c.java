// Universal Image Loader's SimpleImageLoadingListener under its obfuscated name:
// started, failed and complete.
package com.b.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.a.b.a.b_2;

public class c {

    public void a(String imageUri, View view) {
    }

    public void a(String imageUri, View view, b_2 failReason) {
    }

    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
