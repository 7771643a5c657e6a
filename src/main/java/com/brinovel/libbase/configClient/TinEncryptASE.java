/*
 * Builds a short-lived token by AES-encrypting "appId,timestamp" with the secret key's bytes, then
 * encoding the bytes as single-line Base64. An empty or null id or key, or any exception, yields
 * an empty string.
 */
package com.brinovel.libbase.configClient;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TinEncryptASE {
    private static final String ENCRYPT_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The timestamp is always written in GMT+8, whatever the device's own time zone.
     */
    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT+8");
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);

    public static String simpleEncrypt(String appId, String secretKey) {
        String base64Data = "";
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            return base64Data;
        }
        try {
            mDateFormat.setTimeZone(TIME_ZONE);
            String timeStamp = mDateFormat.format(new Date(System.currentTimeMillis()));

            // The plain text is the app id, a comma, and the time in yyyy-MM-dd HH:mm:ss form.
            String content = appId + "," + timeStamp;
            // The raw bytes of secretKey are used directly as the AES key, so their length has to
            // be a valid AES key size (16, 24 or 32 bytes); ECB mode takes no IV, hence the null.
            byte[] data = EncryptUtils.encryptAES(content.getBytes(), secretKey.getBytes(), ENCRYPT_TRANSFORMATION, null);
            base64Data = Base64.encodeToString(data, Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines, and these breaks are stripped here.
            base64Data = base64Data.replaceAll("\r\n","").replaceAll("\n","");
            return base64Data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64Data;
    }


}
