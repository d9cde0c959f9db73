/*
 * Looks up a remote file's MIME type from the Content-Type header its server returns.
 */
package com.fenrenex.quran_stories.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {
    public static String getMimeType(String fileUrl) throws IOException {
        URL url = new URL(fileUrl);
        URLConnection uc = url.openConnection();
        // The cast accepts only http or https URLs; the header is read by connecting, and the
        // result is null if the header is absent.
        String mimeType = ((HttpURLConnection) uc).getContentType();
        ((HttpURLConnection) uc).disconnect();

        return mimeType;
    }
}
