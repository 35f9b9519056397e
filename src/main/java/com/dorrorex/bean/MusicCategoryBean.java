/*
 * Music category keyed by musicType and nameKey. musicHash builds the identical string; for
 * example, type 2 with "Rock" gives "MusicCategoryBean_categoryType_2_name_Rock".
 */
package com.dorrorex.bean;

public final class MusicCategoryBean extends TransportBean {
    public DocGroupBean musicGroup;
    public int musicType;

    public MusicCategoryBean() {
        this.fileType = 4;
    }

    @Override
    public final int getHashCode() {
        return ("" + "MusicCategoryBean" + "_categoryType_"
                + this.musicType + "_name_" + this.nameKey).hashCode();
    }


    public static int musicHash(final int type, final String name) {
        return ("" + "MusicCategoryBean" + "_categoryType_" + type + "_name_" + name).hashCode();
    }
}
