/*
 * Formats a date by pattern with a new SimpleDateFormat on each call, in the default time zone.
 */
package kr.co.callalin.mdev.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NXDateUtil {
    public static String formattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
