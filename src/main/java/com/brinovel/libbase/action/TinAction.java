/*
 * Each action runs against currentContext(), which prefers TinBaseContextRegister's front activity
 * and falls back to the Application. openWeChat starts an explicit launcher component.
 * saveBase64ImageToGallery decodes the image, inserts a MediaStore row and writes the bytes into
 * it.
 */
package com.brinovel.libbase.action;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.brinovel.libbase.TinBaseContextRegister;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Actions that pages ask of the app.
 */
public class TinAction {

    /**
     * Opens WeChat's launcher screen; throws ActivityNotFoundException when WeChat is missing.
     */
    public static void openWeChat() {
        Context context = currentContext();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        // Needed when currentContext() falls back to the Application, since starting an activity
        // from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Saves an image given in base64 (optionally as a data: url) to the gallery; throws when the
     * data is not base64 or the gallery refuses it.
     */
    public static void saveBase64ImageToGallery(String base64) throws IOException {
        String mime = "image/png";
        // For example, "data:image/jpeg;base64,AAAA" gives mime "image/jpeg" and leaves "AAAA" to
        // decode.
        if (base64.startsWith("data:")) {
            mime = base64.substring(5, base64.indexOf(';'));
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        // Throws IllegalArgumentException when the text is not valid base64.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android Q; older versions use MediaStore's default
            // location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = currentContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) throw new IOException("gallery refused the image");
        // try-with-resources closes the stream even when the write throws.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) throw new IOException("no stream for " + uri);
            out.write(bytes);
        }
    }

    private static Context currentContext() {
        Context activity = TinBaseContextRegister.getActivity();
        return activity != null ? activity : TinBaseContextRegister.getContext();
    }
}
