/*
 * Mutable holder of public request fields with no behavior of its own. The constructor sets prefix
 * and suffix to "", unit to "em" and flag to false. index, maxWidth and maxHeight start at -1, and
 * label starts as "".
 */
package com.dorrorex.image;

import java.util.HashMap;

public final class ImageRequest {
    public String title;
    public String subtitle;
    public String prefix;
    public String suffix;
    public int count;
    public String unit;
    public boolean flag;
    public int index = -1;
    public int type;
    public String label = "";
    public int maxWidth = -1;
    public int maxHeight = -1;
    public String url;
    public ImageFallback fallback;
    public boolean enabled = false;
    public int padding = 0;
    public int margin = 0;
    public HashMap<Integer, Integer> extras;
    public boolean visible = false;
    public ImageSetter setter;
    public boolean cached = false;

    public ImageRequest() {
        prefix = "";
        suffix = "";
        unit = "em";
        flag = false;
    }
}
