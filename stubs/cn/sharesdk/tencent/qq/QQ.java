/* Stand-in for the ShareSDK social sharing service (see cn/sharesdk/framework/ShareSDK.java). */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static String NAME = "QQ";
}
