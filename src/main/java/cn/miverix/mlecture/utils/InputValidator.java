/*
 * Static input checks that each match the whole string against a regex; every call compiles its
 * pattern again, and a null argument makes matcher throw.
 */
package cn.miverix.mlecture.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证输入值的工具类。
 */
public class InputValidator {

    public static boolean isPhoneNumber(String phoneNumber) {
        // matches() needs the whole string to fit: exactly 11 digits starting with 1, with no
        // spaces or plus sign.
        String str = "1[0-9]{10}";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public static boolean isPassword(String password){
        // 6 to 16 ASCII letters or digits; any symbol or space fails.
        String pwdReg_number = "^[a-zA-Z0-9]{6,16}$";
        Pattern p = Pattern.compile(pwdReg_number);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    public static boolean isFourDigitCode(final String verifyCode) {
        // Exactly four ASCII digits, no more and no fewer.
        String regex = "\\d{4}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(verifyCode);
        return m.matches();
    }
}
