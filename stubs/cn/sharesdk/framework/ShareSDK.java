/*
 * Stand-in for the ShareSDK social sharing service, which can't be had here: it keeps the platforms
 * by name and records what OnekeyShare hands it (OnekeyShare.shared), so a run can read what was shared.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static String appKey;

    public static void initSDK(Context context, String key) {
        appKey = key;
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
