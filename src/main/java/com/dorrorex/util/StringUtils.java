/*
 * Static helpers for blank checks, lenient number parsing, size-limited truncation with a Base64
 * fallback, and date formatting. The parsers return 0 or a caller-given default on blank or
 * unparseable input instead of throwing. truncateToBase64 and base64Decode form a pair: the
 * Boolean in the returned Pair tells the caller whether the stored text must be decoded. The date
 * helpers share static formatter instances created once at class load.
 */
package com.dorrorex.util;

import android.util.Base64;
import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtils {
    private static DateFormat dateFormat = SimpleDateFormat.getDateInstance();
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");



    /**
     * 判断字符串是否为空字符串
     */
    public static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }
        // Whitespace-only input counts as blank, so "  " gives true.
        return string.trim().length() == 0;
    }

    /**
     * 判断字符串是否是非空字符串
     */
    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    /**
     * 比较两个字符序列是否相同
     */
    public static boolean contentEquals(CharSequence charSequence1,
                                        CharSequence charSequence2) {
        // Exactly one null gives false. Two nulls skip the next block and give true.
        if (charSequence1 == null && charSequence2 != null || charSequence1 != null
                && charSequence2 == null) {
            return false;
        }

        if (charSequence1 != null && charSequence2 != null) {
            if (charSequence1.length() != charSequence2.length()) {
                return false;
            }
            // Compares char by char, so a String and a StringBuilder holding the same characters
            // are equal, which String.equals would not report.
            for (int i = 0, length = charSequence1.length(); i < length; i++) {
                if (charSequence1.charAt(i) != charSequence2.charAt(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 将一个format的字符串转成float
     */
    public static float toFloat(String str) {
        if (isBlank(str)) {
            return 0.0f;
        }
        float value = 0.0f;
        try {
            // Any parse failure, such as "abc", gives 0.0f.
            value = Float.valueOf(str);
        } catch (NumberFormatException e) {
            value = 0.0f;
        }
        return value;
    }

    /**
     * 将一个format的字符串，转换为int
     */
    public static int toInt(String str) {
        return toIntOrDefault(str, 0);
    }

    /**
     * 将一个format的字符串，转换为int，如果发生错误，使用默认值
     */
    public static int toIntOrDefault(String str, int defaultValue) {
        if (isBlank(str)) {
            return defaultValue;
        }
        int value = 0;
        try {
            // Integer.valueOf does not trim, so " 12" passes the blank check but throws and yields
            // the default. Out-of-range input such as 3000000000 does the same.
            value = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 将一个format的字符串，转换为long
     */
    public static long toLong(String str) {
        if (isBlank(str)) {
            return 0;
        }
        long value = 0;
        try {
            // Same rules as toIntOrDefault, with 0 as the fixed fallback.
            value = Long.valueOf(str);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    private static String truncate(String text, int maxByteSize) {
        // Counts chars, not encoded bytes.
        if (text.length() > maxByteSize) {
            return text.substring(0, maxByteSize);
        }
        return text;
    }

    /**
     * @return <ul>
     * <li>String: 截断后的字符串，字符串的长度肯定小于等于maxBtyeSize
     * <li>Boolean: true表示text是一串base64编码的字符 ,false表示text是UTF8编码的字符串
     * </ul>
     */
    public static Pair<String, Boolean> truncateToBase64(String text, int maxByteSize) {
        if (isBlank(text)) {
            return Pair.create("", false);
        }
        text = text.trim().replace("-", " ");
        if (isASCII(text)) {
            return Pair.create(truncate(text, maxByteSize), false);
        } else {
            // Base64 turns every 3 bytes into 4 chars, so keeping the raw bytes to 3/4 of the
            // limit keeps the encoded text within maxByteSize. With a limit of 100, remain is 75
            // bytes, which encode to 100 chars without padding.
            int remain = (int) (maxByteSize * 0.75);
            try {
                int length = remain;
                if (length > text.length()) {
                    length = text.length();
                }
                // 保证base64之后的字符串,不能大于maxByteSize
                while (length > 1 &&
                        text.substring(0, length).getBytes().length > remain) {
                    length--;
                }
                text = new String(Base64.encode(text.substring(0, length).getBytes("UTF-8"), Base64.NO_WRAP
                        | Base64.NO_PADDING));
                return Pair.create(text, true);
            } catch (Exception e) {
                return Pair.create(truncate(text, maxByteSize), false);
            }
        }
    }


    public static String base64Decode(String text) {
        if (isBlank(text)) {
            return "";
        }

        // 解码失败或结果为空时返回原始值
        try {
            // Uses the same flags as truncateToBase64. An empty decode result returns the input
            // unchanged.
            String decoded = new String(Base64.decode(text.getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP));
            return decoded.length() == 0 ? text : decoded;
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * 检查当前字符串是否为ascii
     */
    private static boolean isASCII(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                // 判断字符是否不小于32（空格），且小于126（~）
                if (!(text.charAt(i) >= 32 && text.charAt(i) < 126)) {
                    return false;
                }
            }
            return true;
        }
        // null is never ASCII here, but truncateToBase64 has already returned for blank text
        // before calling this.
        return false;
    }

    public static String formatDate(long milliseconds) {
        try {
            // DateFormat.format(Object) accepts the boxed long as a Number of epoch milliseconds
            // and formats it in the default locale's date style.
            return dateFormat.format(milliseconds);
        } catch (Exception e) {
            //format date error
            return "";
        }
    }

    /**
     * 按照日期格式化，精确到日
     * 格式为 yyyy+固定分隔符+MM+固定分隔符+dd
     */
    public static String formatDay(long milliseconds) {
        Date date = new Date(milliseconds);
        // This formatter was built without an explicit locale, so it uses the default one.
        return dateOnlyFormat.format(date);
    }

    public static String format(String formatter, Object... args) {
        // Locale.US keeps digits and decimal separators independent of the device locale.
        return String.format(Locale.US, formatter, args);
    }

    /**
     * convert byte array to String
     */
    public static String bytesToString(byte[] bytes) {
        try {
            // Null bytes throw inside the try and yield an empty string.
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            //bytes to string error
            return "";
        }
    }

    public static String formatDateTime(long milliseconds) {
        // Uses the shared formatter, so the output follows the default time zone.
        return dateTimeFormat.format(new Date(milliseconds));
    }
}
