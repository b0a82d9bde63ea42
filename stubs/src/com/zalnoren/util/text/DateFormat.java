/*
 * Stand-in for the maker's utility library (com.zalnoren.util.text): formats dates for HTTP
 * headers. Written from its callers.
 */
package com.zalnoren.util.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat {

    /** Returns the current time as an HTTP date, such as "Sun, 06 Nov 1994 08:49:37 GMT". */
    public static String format() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
