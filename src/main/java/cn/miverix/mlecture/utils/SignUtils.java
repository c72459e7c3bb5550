/*
 * Builds request signatures as the lowercase hex MD5 of the text's UTF-8 bytes, which is always 32
 * characters long.
 */
package cn.miverix.mlecture.utils;

import java.security.MessageDigest;

public class SignUtils {

    /**
     * 请求签名: 文本的 MD5 (十六进制小写)
     */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x prints a Byte unsigned with two digits, so -1 gives "ff" and 5 gives "05".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
