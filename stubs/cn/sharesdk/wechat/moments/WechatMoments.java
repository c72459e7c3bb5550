/* Stand-in for the ShareSDK social sharing service (see cn/sharesdk/framework/ShareSDK.java). */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static String NAME = "WechatMoments";
}
