/* Stand-in for the SVGA player (a renderer): reads an animation from a URL or a stream on a
 * thread of its own and answers on the main thread: onComplete when it read some data, onError
 * when it could read none. It decodes no drawing (see SVGAVideoEntity). */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        new Thread(() -> {
            long size;
            try (InputStream in = url.openStream()) {
                size = read(in);
            } catch (IOException e) {
                size = 0;
            }
            answer(size, callback);
        }).start();
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        new Thread(() -> {
            long size = 0;
            try {
                if (in != null) {
                    size = read(in);
                    if (closeInputStream) {
                        in.close();
                    }
                }
            } catch (IOException e) {
                size = 0;
            }
            answer(size, callback);
        }).start();
    }

    private static long read(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long size = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            size += n;
        }
        return size;
    }

    private static void answer(long size, ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (size > 0) {
                callback.onComplete(new SVGAVideoEntity());
            } else {
                callback.onError();
            }
        });
    }
}
