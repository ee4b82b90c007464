package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Stand-in for Toutiao's Hume sub-package reader: the channel is the APK's zip comment, "" when none.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
