/*
 * Streams a download body to a file on the network thread and posts progress to the main thread
 * through OkHttpUtils.runOnMain. parseResponse creates the directory and copies the bytes in 8 KB
 * chunks. It reports 0 at the start and 1 at the end, and in between only when the whole percent
 * changes.
 */
package com.jalnodor.www.util.okhttp.callback;

import com.jalnodor.www.util.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Saves the body as destDir/fileName, reporting progress 0..1 as it goes. */
public abstract class FileCallBack extends Callback<File> {
    private final String destDir;
    private final String fileName;

    public FileCallBack(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File parseResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destDir);
        // The mkdirs result is ignored: an existing directory is fine, and a real failure surfaces
        // when FileOutputStream opens the file.
        dir.mkdirs();
        File file = new File(dir, fileName);
        byte[] buf = new byte[8192];
        long done = 0;
        int lastPercent = 0;
        progress(0f, total, id);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                // An unknown length (contentLength -1) keeps percent at 0, so only the first and
                // last reports go out; with a total of 10000 bytes, reaching 3000 gives 30, which
                // is reported once.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Skipping 100 leaves the single final report to the 1f call made after the
                // streams close.
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    progress(done / (float) total, total, id);
                }
            }
        }
        progress(1f, total, id);
        return file;
    }

    private void progress(final float fraction, final long total, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                inProgress(fraction, total, id);
            }
        });
    }
}
