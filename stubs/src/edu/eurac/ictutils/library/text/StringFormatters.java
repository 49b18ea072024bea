/*
 * Stand-in for the text helpers of the edu.eurac.ictutils library, which no registry serves: only
 * the member that the app calls.
 */
package edu.eurac.ictutils.library.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringFormatters {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
