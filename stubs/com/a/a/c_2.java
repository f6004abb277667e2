// Stand-in for an image loader (obfuscated names as its callers write them): puts the image a
// Uri points at into an ImageView, while the fragment it was started for is still attached.
package com.a.a;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class c_2 {
    private final Fragment fragment;
    private Uri uri;

    private c_2(Fragment fragment) {
        this.fragment = fragment;
    }

    public static c_2 a(Fragment fragment) {
        return new c_2(fragment);
    }

    public c_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public void a(ImageView view) {
        if (fragment.getActivity() == null || uri == null) {
            return;
        }
        try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            Log.w("ImageLoader", "Cannot load " + uri, e);
        }
    }
}
