/*
 * Formats a date with a pattern in the default locale, using a new formatter on each call so no
 * instance is shared.
 */
package cn.miverix.mlecture.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
