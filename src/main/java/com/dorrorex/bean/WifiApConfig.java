/*
 * Describes a Wi-Fi access point entry. parseConfig fills the id, channel and extra fields from an
 * encoded payload, read either as key=value pieces or as a legacy positional list.
 */
package com.dorrorex.bean;

import android.text.TextUtils;

import com.dorrorex.util.PayloadCipher;

import java.io.Serializable;

/**
 * Wi-Fi 配置信息
 */

public final class WifiApConfig implements Serializable {
    public int idValue = -1;
    public String nameValue;
    public String ssidValue;
    public String labelValue;

    public String bssidValue;

    public String extraValue;

    public int channelValue;

    public String channelName;

    public int countValue;

    public boolean isSecure;

    public String keyValue;

    public boolean isParsed;

    public boolean isLegacy = false;

    public int sortIndex;

    /** Set by the scanner: an "AndroidShare_" SSID, and which naming scheme the SSID uses. */
    public boolean androidShare;
    public int kind;

    public static int channelOf(String str) {
        if (str != null) {
            // A null name gives channel 0; otherwise the result is the absolute value of the hash
            // modulo 12.
            return Math.abs(str.hashCode()) % 12;
        }
        return 0;
    }

    public final void parseConfig(String core, boolean parse) {
        try {
            String coreStr = PayloadCipher.decode(core);
            // Pieces are separated by backticks, and the key-value form takes only the channel,
            // from key "c".
            String[] corePices = coreStr.split("`");
            boolean isLegancy = false;
            for (String piece : corePices) {
                if (!TextUtils.isEmpty(piece)) {
                    String[] kv = piece.split("=");
                    // Any nonempty piece that is not exactly one key and one value switches to the
                    // positional reading and stops the scan.
                    if (kv.length != 2) {
                        isLegancy = true;
                        break;
                    }

                    String key = kv[0];
                    String value = kv[1];
                    if (key.equals("c")) {
                        this.channelValue = Integer.valueOf(value);
                    }
                }
            }

            if (isLegancy) {
                // Example: decoded "5`Den`x`2" gives idValue 7883, channelName "Den", a channel
                // derived from that name, extraValue "x" and sortIndex 2.
                this.idValue = Integer.parseInt(corePices[0]) + 7878;
                this.channelName = corePices[1];
                this.channelValue = channelOf(channelName);
                if (corePices.length > 2) {
                    this.extraValue = corePices[2];
                }
                if (corePices.length > 3) {
                    this.sortIndex = Integer.parseInt(corePices[3]);
                }
            }

            // Reached only when nothing threw; any decode or number error is swallowed, and the
            // fields set before it remain.
            this.isParsed = parse;

        } catch (final Exception e) {
            // ignore
        }
    }

    @Override
    public final String toString() {
        return "name:" + nameValue + " " + "ssid:" + ssidValue + " " + "bssid:" + bssidValue;
    }
}
