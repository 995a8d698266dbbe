/*
 * Turns a timestamp in DATE_FORMAT into relative text by elapsed milliseconds: under a minute,
 * minutes, hours, then days below 30, otherwise the plain date. Unparseable text yields an empty
 * string.
 */
package garmevik.jedigames.platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把上次登录时间（GarmeVikUtil.getStringDate 的格式）转为“x分钟前”之类的文字
 */
public class GarmeVikFormatCurrentData {
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getTimeRange(String lastLoginTime) {
        Date last;
        try {
            last = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(lastLoginTime);
        } catch (ParseException e) {
            return "";
        }
        long diff = System.currentTimeMillis() - last.getTime();
        // A future time gives a negative difference and so also reads as "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates, e.g. 119 seconds gives "1分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // The first 10 characters are the yyyy-MM-dd part.
        return lastLoginTime.substring(0, 10);
    }
}
