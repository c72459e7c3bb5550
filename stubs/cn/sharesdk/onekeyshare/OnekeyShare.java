/*
 * Stand-in for the ShareSDK one-key share screen (see cn/sharesdk/framework/ShareSDK.java): show()
 * records the share in OnekeyShare.shared instead of handing it to a social platform.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    /** Every share shown, oldest first. */
    public static final List<OnekeyShare> shared = new ArrayList<>();

    public String platform;
    public boolean ssoDisabled;
    public String title;
    public String titleUrl;
    public String text;
    public String imagePath;
    public String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        shared.add(this);
    }
}
