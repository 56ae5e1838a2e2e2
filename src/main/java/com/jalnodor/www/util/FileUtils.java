package com.jalnodor.www.util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class FileUtils {
    /** The local file path behind uri (see GetPathFromUri.getPath). */
    public static String getFilePathByUri(Context context, Uri uri) throws IOException {
        return GetPathFromUri.getPath(context, uri);
    }
}
