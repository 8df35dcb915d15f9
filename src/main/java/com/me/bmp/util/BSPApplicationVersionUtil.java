/*
 * Encodes a dotted version string into a fixed-width form and decodes it back. transform zero-pads
 * each numeric part to ten digits and joins the parts with "||". unTransform parses each part back
 * to an int and rejoins the parts with dots.
 */
package com.me.bmp.util;

import java.util.StringTokenizer;

public class BSPApplicationVersionUtil
{

    public static String transform(Object value)
    {
        // StringTokenizer treats each character of the delimiter string as a separator, so both
        // backslash and dot split parts here; a null value throws on trim.
        StringTokenizer st = new StringTokenizer(((String) value).trim(), "\\.");
        StringBuilder sb = new StringBuilder();
        String part = null;
        Integer number = 0;
        int noOfDigits = 0;
        int parsed = 0;
        while (st.hasMoreTokens()) {
            noOfDigits = 0;
            part = st.nextToken();
            number = 0;
            // A part that is not a valid int, including one too large for int, stays 0, and a part
            // of 0 or less encodes as ten zeros with no digits after them.
            try {
                number = Integer.parseInt(part.trim());
            } catch (Exception e) {

            }
            parsed = number;
            while (number > 0) {
                number /= 10;
                noOfDigits++;
            }
            // For example, "1.25" gives nine zeros then 1, and eight zeros then 25, producing
            // "0000000001||0000000025".
            noOfDigits = 10 - noOfDigits;
            while (noOfDigits > 0) {
                sb.append('0');
                noOfDigits--;
            }
            if (parsed > 0) {
                sb.append(parsed);
            }
            sb.append(st.hasMoreTokens() ? "||" : "");
        }
        return sb.toString();
    }

    public static String unTransform(Object value)
    {
        if(value==null)
        {
            value="--";
        }
        // The "||" delimiter acts as the single character '|', so any run of pipes separates
        // parts; null input becomes "--", which parses as 0 and returns "0".
        StringTokenizer st = new StringTokenizer((String) value, "||");
        StringBuilder sb = new StringBuilder();
        String part = null;
        Integer number = 0;
        while (st.hasMoreTokens()) {
            part = st.nextToken();
            number = 0;
            // Leading zeros parse away, so "0000000025" gives 25, and a non-numeric part gives 0.
            try {
                number = Integer.parseInt(part);

            } catch (Exception e) {

            }
            sb.append(number + (st.hasMoreTokens() ? "." : ""));
        }
        return sb.toString();
    }
}
