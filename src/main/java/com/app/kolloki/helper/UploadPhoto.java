/*
 * Resolves a picked image URI to a readable file path and posts that file to the upload endpoint
 * on a background thread, then hands the returned image URL back on the main thread.
 * getAbsolutePath prefers the media store's data column and otherwise copies the content into the
 * cache directory. originalImage and uploadImage differ only in the kind query parameter; both
 * share upload and the copy helper.
 */
package com.app.kolloki.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadPhoto {

    public interface UploadCallback {
        /**
         * Runs on the main thread; status is true only when a URL came back, and message then
         * holds that URL, otherwise null.
         */
        void onSuccess(boolean status, String message);
    }

    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // First try: the media store's data column, used only if the file it names can be
                // read.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        String path = cursor.getString(index);
                        if (path != null && new File(path).canRead()) {
                            return path;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Fallback when no readable path exists: the content is streamed into a new cache file
            // named after the current time in milliseconds.
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                File copy = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
                copy(in, new FileOutputStream(copy));
                return copy.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null covers a null URI, schemes other than file and content, and any failed copy.
        return null;
    }

    public static void originalImage(Context context, File file, UploadCallback callback) {
        upload(ApiCall.baseUrl + "uploadImage?kind=original", file, callback);
    }

    public static void uploadImage(Context context, File file, UploadCallback callback) {
        upload(ApiCall.baseUrl + "uploadImage?kind=watermark", file, callback);
    }

    /**
     * Each call starts its own thread, so network work stays off the main thread; the result is
     * posted back through a handler bound to the main looper.
     */
    private static void upload(final String url, final File file, final UploadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    // Fixed-length streaming sends the file size up front, so the body is streamed
                    // instead of buffered in memory.
                    connection.setFixedLengthStreamingMode(file.length());

                    copy(new FileInputStream(file), connection.getOutputStream());

                    // Success needs HTTP 200, an error field equal to "false" in any case, and a
                    // non-empty url field; any other reply or exception leaves result null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        copy(connection.getInputStream(), bytes);
                        JSONObject response = new JSONObject(bytes.toString("UTF-8"));
                        String imageUrl = response.optString("url", null);
                        if (response.optString("error").equalsIgnoreCase("false") && imageUrl != null && imageUrl.length() != 0) {
                            result = imageUrl;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Copied into a final local so the posted runnable can capture it.
                final String uploadedUrl = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(uploadedUrl != null, uploadedUrl);
                    }
                });
            }
        }).start();
    }

    /**
     * Closes both streams once the input is used up, so callers must not reuse them afterwards.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }
}
