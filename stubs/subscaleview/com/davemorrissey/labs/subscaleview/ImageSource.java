/*
 * Stand-in for the picture source of the subsampling-scale-image-view library: the sources call a
 * form of the view that the served library lacks. Own code, only what Game uses.
 */
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

import java.io.File;

public final class ImageSource {

    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * A file path, or a file:// or content:// URI.
     */
    public static ImageSource uri(String uri) {
        if (uri.startsWith("/")) {
            return new ImageSource(Uri.fromFile(new File(uri)));
        }
        return new ImageSource(Uri.parse(uri));
    }

    Uri getUri() {
        return uri;
    }
}
