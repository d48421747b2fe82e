package kr.co.mivanex.gift.m.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A new formatter is built on each call, since SimpleDateFormat is not thread-safe.
 */
public class GPDateUtil {

	/**
	 * Date 객체를 특정 포맷으로 변환한다.
	 * @param date 변환 대상 Date 객체
	 * @param pattern 포맷 형태(예 : yyyy-MM-dd HH:mm:ss.SSS)
	 * @return 지정한 포맷으로 변환된 문자열
	 */
	public static String formatDate(Date date, String pattern) {
        // A null date gives null instead of throwing.
        if (date == null)
            return null;

        // Uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
	}
	/**
	 * Date 객체를 특정 포맷으로 변환한다.
	 * @param date 변환 대상 Date 객체
	 * @param pattern 포맷 형태(예 : yyyy-MM-dd HH:mm:ss.SSS)
	 * @param timeZone TimeZone 객체
	 * @return 지정한 포맷으로 변환된 문자열
	 */
    public static String formatDate(Date date, String pattern, TimeZone timeZone) {
        if (date == null)
            return null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // The same instant formats differently per zone. Epoch 0 with "HH" gives "00" in UTC and
        // "09" in GMT+9.
        simpleDateFormat.setTimeZone(timeZone);

        return simpleDateFormat.format(date);
    }
}
