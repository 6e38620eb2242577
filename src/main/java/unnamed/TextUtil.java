/*
 * Static text helpers: date strings become Chinese date text, a font name picks one of two
 * Constants fonts, short hex strings become ints, and strings are cut at a delimiter into an
 * array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil {
    /**
     * Turns a "year/month/day/weekday" string into Chinese date text.
     */
    public static String formatDate(final String date) {
        String strDate = "";
        if (null != date && date.trim().length() > 0) {
            String tempDate = date;

            int index = tempDate.indexOf("/");
            // Only a '/' after at least one character starts the conversion; e.g. "2010/5/3/一"
            // becomes "2010年5月3日 星期一", while input with no '/' or a leading '/' is returned
            // unchanged.
            if (index > 0) {
                strDate += tempDate.substring(0, index) + "年";
                tempDate = tempDate.substring(index + 1);

                index = tempDate.indexOf("/");
                if (index > 0) {
                    strDate += tempDate.substring(0, index) + "月";
                }

                // A missing '/' leaves index at -1, and substring(0) keeps the whole rest, so
                // "2010/5" gives "2010年 星期5".
                tempDate = tempDate.substring(index + 1);
                index = tempDate.indexOf("/");
                if (index > 0) {
                    strDate += tempDate.substring(0, index) + "日";
                }

                tempDate = tempDate.substring(index + 1);
                strDate += " 星期" + tempDate;
            } else {
                strDate = date;
            }
        } else {
            // Null, empty or all-blank input gives null rather than an empty string.
            strDate = null;
        }

        return strDate;

    }

    public static Font pickFont(final String fontName) {

        // Only the exact lower-case name "bold" selects the bold font; null or any other name
        // gives the plain one.
        if (null != fontName && fontName.equals("bold")) {
            return Constants.boldFont;
        }

        return Constants.plainFont;
    }

    /**
     * Parses a hex string with a two-character prefix (e.g. "0x") into an int.
     */
    public static int parseHex(final String hexString) {
        int result = 0;

        if (hexString.equals("0")) {
            return 0;
        }

        char[] hexChars = new char[6];
        // Slots that a short number leaves unfilled count as the digit 0.
        for (int i = 0; i < hexChars.length; i++) hexChars[i] = '0';
        // Precondition: a two-character prefix and at most six hex digits after it; lower-casing
        // lets "0xFF" match the letter cases, and the digits are stored lowest first.
        byte[] hexBytes = (hexString.toLowerCase()).getBytes();
        for (int i = 2; i < hexBytes.length; i++) {
            // Example: "0x1a2b" fills slots 0 to 3 with b, 2, a, 1, so the sum below is 11 + 2*16
            // + 10*256 + 1*4096 = 6699.
            hexChars[hexBytes.length - i - 1] = (char) hexBytes[i];
        }

        // 遍历字符数组
        for (int i = 0; i < hexChars.length; i++) {
            int multi = 1;
            // multi becomes 16 to the power of the slot index.
            for (int j = 0; j < i; j++) {
                multi *= 16;
            }

            switch (hexChars[i]) {
            case 'a':
                result += 10 * multi;
                break;

            case 'b':
                result += 11 * multi;
                break;

            case 'c':
                result += 12 * multi;
                break;

            case 'd':
                result += 13 * multi;
                break;

            case 'e':
                result += 14 * multi;
                break;

            case 'f':
                result += 15 * multi;
                break;

            default:
                // Any other character is taken as a decimal digit by subtracting '0'.
                result += (hexChars[i] - '0') * multi;
                break;
            }
        }

        return result;
    }

    /**
     * Splits a string by the delimiter; returns null when there are no parts.
     */
    public static String[] split(final String text, final String delim) {
        int i = 0;

        String[] result = null;
        Vector parts = null;
        String str = null;
        // Null or empty text yields null, not an empty array.
        if (null != text && text.length() > 0) {
            str = text;
            parts = new Vector();
            i = str.indexOf(delim);

            while (i > 0) {
                parts.addElement(str.substring(0, i));
                // Each found part is cut off together with its delimiter; a trailing delimiter
                // leaves an empty remainder, which is dropped, so "a,b," gives {"a","b"}.
                str = str.substring(i + delim.length());
                i = str.indexOf(delim);
            }

            if (null != str && str.length() > 0) {
                parts.addElement(str);
            }
        }

        if (null != parts && parts.size() > 0) {
            result = new String[parts.size()];

            for (i = 0; i < parts.size(); i++) {
                result[i] = (String) parts.elementAt(i);
            }
        }

        return result;
    }
}
