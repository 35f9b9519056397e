package com.dorrorex.scan.entry;

/**
 * App or apk row (media type 4).
 */
public class AppScanItem extends FileEntry {
    public String packageName;
    public String versionName;
    public long versionCode;
    public long dateFirstInstall;
    public long dateLastUpdate;
    public long isSystem;
}
