/* Stand-in for the ShareSDK social sharing service (see cn/sharesdk/framework/ShareSDK.java). */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static String NAME = "SinaWeibo";
}
