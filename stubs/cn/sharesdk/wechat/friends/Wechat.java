/* Stand-in for the ShareSDK social sharing service (see cn/sharesdk/framework/ShareSDK.java). */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static String NAME = "Wechat";
}
