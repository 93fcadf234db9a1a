/*
 * Reads a whole asset file into a String by copying its stream in 4096-byte chunks into memory,
 * then decoding the bytes as UTF-8. getDisclaimerText applies this to the bundled disclaimer file.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text files bundled in the app's assets.
 */
public final class AssetHelper {

    private static final String TAG = AssetHelper.class.getSimpleName();
    private static final String DISCLAIMER_ASSET_FILE = "disclaimer.txt";

    private AssetHelper() {
    }

    /**
     * @return the file's UTF-8 text, or null when it can't be read
     */
    public static String loadTextFileAsset(final Context ctx, final String fileName) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = ctx.getAssets().open(fileName)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after every byte is read keeps multi-byte UTF-8 characters that
            // straddle two chunks intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "[loadTextFileAsset] can't read " + fileName + ": " + e);
            // A missing file and a read error both end here, so callers must handle null.
            return null;
        }
    }

    public static String getDisclaimerText(final Context ctx) {
        return loadTextFileAsset(ctx, DISCLAIMER_ASSET_FILE);
    }
}
