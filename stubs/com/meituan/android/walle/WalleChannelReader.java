/* Stand-in for the Walle channel reader (not served): reads the channel that a packer wrote into
 * the app's APK, in the APK Signing Block (the block just before the ZIP central directory), as
 * the pair with id 0x71777777 whose value is the JSON {"channel":...}. */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    /** "APK Sig Block 42", as two little-endian longs. */
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    /** The channel, or null when the APK holds none. */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // The end of central directory record: 22 bytes and a comment of at most 65535 bytes.
            for (long eocd = apk.length() - 22; eocd >= Math.max(0, apk.length() - 22 - 0xffff); eocd--) {
                if (read(apk, eocd, 4).getInt() == 0x06054b50) {
                    long centralDirectory = read(apk, eocd + 16, 4).getInt() & 0xffffffffL;
                    return centralDirectory < 24 ? null : channel(apk, centralDirectory);
                }
            }
            return null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String channel(RandomAccessFile apk, long centralDirectory) throws IOException, JSONException {
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        long size = footer.getLong();
        if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI || size < 24 || size > centralDirectory) {
            return null;
        }
        // The ID-value pairs, each led by its length (a long): a 4-byte id and the value.
        ByteBuffer pairs = read(apk, centralDirectory - size, (int) size - 24);
        while (pairs.remaining() >= 12) {
            int length = (int) pairs.getLong();
            int id = pairs.getInt();
            if (id == CHANNEL_ID) {
                byte[] value = new byte[length - 4];
                pairs.get(value);
                return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
            }
            pairs.position(pairs.position() + length - 4);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
