/*
 * Serializable description of one file in a transfer. It holds the file's name, paths, size and
 * media details, plus the write offsets recorded by updateOffset.
 */
package com.dorrorex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 单个文件的描述信息
 */

public final class FileBean implements Serializable {
    public String fileName;
    public String fileSuffix;

    public String filePathValue;
    public String tempPath;

    public long fileSizeValue;

    public long offset;
    /**
     * Lowest and highest positions passed to updateOffset; 0 means none yet.
     */
    public long maxOffset = 0;
    public long minOffset = 0;

    public int retryCount = 0;

    public boolean isPaused;
    public boolean isDone;
    public long writePosition;

    public int subCount;
    public boolean isNew;

    public int fileId;

    public int fileKind;
    public String mimeType;

    public String iconPath;
    public String titleValue;
    public String descValue;

    public boolean isHidden;

    public int widthValue;
    public int heightValue;
    public long durationValue;

    public int statusCode = -1;

    public boolean isLocal;
    public long lastModified;
    public int sortRank = 0;
    public List<FileBean> children;

    public long seekPosition;
    public byte[] dataBytes;

    public boolean isMarked;

    public long checksumValue;
    public double ratio;

    public int lineCount;
    public int flags;

    public int viewType;


    public FileBean() {
    }

    public FileBean(String name, String path, String mime, int kind, String icon, int category) {
        // A category of 0 makes the id the path's hash, so path must then be non-null. Any other
        // category is used as the id directly.
        this.fileId = category == 0 ? path.hashCode() : category;
        this.fileName = name;
        this.filePathValue = path;
        this.iconPath = icon;
        this.fileKind = kind;
        this.mimeType = mime;
    }

    @Override
    public final String toString() {
        return " offset:" + offset + " fileName:" + fileName + " filePath:" + filePathValue + " fileSuffix:" + fileSuffix + " fileSize:" + fileSizeValue + " tempPath:" + tempPath;
    }

    public final boolean hasFlags() {
        return flags != 0;
    }

    /**
     * Records the latest write position and widens the range seen so far. A minOffset of 0 counts
     * as unset and takes the first position given; for example, positions 100 then 40 leave
     * writePosition 40, minOffset 40 and maxOffset 100.
     */
    public final void updateOffset(final long p) {
        this.writePosition = p;
        if (minOffset == 0) {
            minOffset = p;
        }
        maxOffset = Math.max(maxOffset, writePosition);
        minOffset = Math.min(minOffset, writePosition);
    }
}
