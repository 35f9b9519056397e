/*
 * Builds and caches a per-user network name made of a work-mode string, three random characters, a
 * dash and the Base64 of the user name cut to at most 18 UTF-8 bytes. getSsid stores the result in
 * PrefsHelper under "<userName>_ssid", so later calls return the same value. decodeSsid reverses
 * the Base64 part, isValidSsid checks the overall shape, and the Base64 helpers delegate to
 * StringCodec.
 */
package com.dravavel.shareit.api.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.entity.WorkMode;
import com.codec.core.StringCodec;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class SsidHelper {

    /**
     * The static block fills these fields once: charset holds 0-9, a-z and A-Z in that order, so
     * charsetLength is 62.
     */
    private static String charset = null;
    private static int charsetLength = 0;
    private static Random random = null;

    static {
        StringBuilder sb = new StringBuilder();
        // 生成可选字符集
        // 0-9
        for (char c = '0'; c <= '9'; c++) {
            sb.append(c);
        }
        // a-z
        for (char c = 'a'; c <= 'z'; c++) {
            sb.append(c);
        }
        // A-Z
        for (char c = 'A'; c <= 'Z'; c++) {
            sb.append(c);
        }
        charset = sb.toString();
        charsetLength = sb.length();
        // 生成当前随机数
        random = new Random(System.currentTimeMillis());
    }

    /**
     * 生成一个随机字符
     */
    private static char randomChar() {
        // Picks a uniform index in [0, 62) from the shared generator.
        int at = random.nextInt(charsetLength);
        return charset.charAt(at);
    }

    public static String getSsid() {
        String userName = UserSession.getUserName();
        String ssidKey = userName + "_ssid";
        // A stored SSID is returned as is. A new one is generated only when none is stored or the
        // stored one is empty.
        String ssid = PrefsHelper.getString4(ssidKey, null);
        if (TextUtils.isEmpty(ssid)) {
            char ch0 = randomChar(); // 首位
            // 第二位取字符集中下标为 10 的倍数加 2 的字符
            int step = charsetLength / 10;
            // step is 62 / 10 = 6, so pos is one of 2, 12, 22, 32, 42 or 52. In charset order
            // these are '2', 'c', 'm', 'w', 'G' and 'Q'.
            int pos = random.nextInt(step) * 10 + 2;
            char ch1 = charset.charAt(pos);
            char ch2 = randomChar();
            String prefix = String.format("%c%c%c", ch0, ch1, ch2);
            String postfix = truncateToBytes(userName);
            ssid = buildSsid(WorkMode.P2P.toString(), prefix, postfix);
            // The value is saved only when non-empty, so a failed build is retried on the next
            // call.
            if (!TextUtils.isEmpty(ssid)) {
                PrefsHelper.putString(ssidKey, ssid);
            }
        }
        return ssid;
    }

    /**
     * 用户昵称按字节截断，不超过18字节
     */
    private static String truncateToBytes(String nickName) {
        // Starts from the char count as a fallback and then takes the real UTF-8 byte length.
        // Names of 18 bytes or fewer are returned unchanged.
        int byteSize = nickName.length();
        try {
            byteSize = nickName.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException imp) {
            // for utf-8 not reachable
        }
        if (byteSize <= 18) {
            return nickName;
        }
        // 按字符拼接超出18字节跳出
        int counter = 0;
        StringBuilder sb = new StringBuilder();
        // Steps by code point, so a surrogate pair is kept or dropped as a whole. For example, ten
        // 3-byte CJK characters (30 bytes) keep 6 characters (18 bytes), because the seventh would
        // reach 21.
        for (int pos = 0; pos < nickName.length(); pos += Character.charCount(nickName.codePointAt(pos))) {
            try {
                String cs = new String(Character.toChars(nickName.codePointAt(pos)));
                byteSize = cs.getBytes("UTF-8").length;
                counter += byteSize;
                if (counter > 18) {
                    break;
                }
                sb.append(cs);
            } catch (UnsupportedEncodingException imp) {
                // for utf-8 not reachable
            }
        }
        return sb.toString();
    }

    private static String buildSsid(String workMode, String randomStr, String nickName) {
        // "unknown" is used only if the encoding step throws. Encoding with NO_PADDING and NO_WRAP
        // leaves no '=' and no line breaks.
        String base64Name = "unknown";
        try {
            base64Name = Base64.encodeToString(nickName.getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | AssertionError imp) {
            // not reachable
        }
        // The dash separates the prefix from the encoded name. decodeSsid relies on it.
        return workMode + randomStr + "-" + base64Name;
    }

    /**
     * 解析出SSID中的用户名称\昵称信息
     */
    public static String decodeSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            // items[1] is the part after the first dash. The standard Base64 alphabet has no '-',
            // so the encoded name stays in one piece. Any text after a second dash is dropped.
            String[] items = ssid.split("-");
            if (items != null && items.length > 1) {
                String text = items[1];
                if (!TextUtils.isEmpty(text)) {
                    try {
                        // Without a dash, or with an empty part after it, the method returns the
                        // input unchanged.
                        byte[] cts = Base64.decode(text, Base64.NO_PADDING | Base64.NO_WRAP);
                        return new String(cts, "UTF-8");
                    } catch (UnsupportedEncodingException imp) {
                        return ssid;
                    }
                }
            }
        }
        return ssid;
    }

    // only for check
    private static final String REGEXP_SSID = "^[ABCDESFIG][A-Za-z\\d]{3,6}-\\S+$";

    /**
     * The pattern requires a first character from the fixed set, then 3 to 6 ASCII letters or
     * digits, a dash, and at least one non-space character.
     */
    public static boolean isValidSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return ssid.matches(REGEXP_SSID);
    }

    /**
     * Delegates to StringCodec.
     */
    public static String toBase64(byte[] bytes) {
        return StringCodec.encode(bytes);
    }

    public static byte[] fromBase64(String base64text) {
        byte[] bytes = null;
        try {
            // Returns null only if StringCodec throws UnsupportedEncodingException.
            bytes = StringCodec.decode(base64text);
        } catch (UnsupportedEncodingException imp) {
            // not reached
        }
        return bytes;
    }
}
