/*
 * Holds the local device's avatar key and display name, and keeps a custom avatar's PNG in a
 * private app directory in step with cached metadata. That metadata is a stamp of the file's
 * modification time and length, plus the FileUtils.readFileBase64 result kept in avatarMd5.
 */
package com.dorrorex.bean;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.dravavel.shareit.UserSession;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.io.File;

/**
 * 头像信息封装类
 */

public final class AvatarInfo {
    public String avatarKey;
    public String avatarName;
    public int avatarType;
    public String avatarStamp;
    public String avatarMd5;

    public AvatarInfo() {
        this.avatarKey = CommonUtils.getAppIdentifier();
    }

    public AvatarInfo(String key) {
        this.avatarKey = key;
    }

    /**
     * Falls back from the given name to Build.MODEL, then Build.BRAND, then an empty string, so
     * avatarName is never null afterwards. Each hyphen then becomes a space.
     */
    public final void normalizeModel() {
        if (avatarName == null) {
            avatarName = Build.MODEL;
        }
        if (avatarName == null) {
            avatarName = Build.BRAND;
        }
        if (avatarName == null) {
            avatarName = "";
        }
        this.avatarName = avatarName.replace("-", " ");
    }

    /**
     * Normalizes first, so UserSession receives the name without hyphens.
     */
    public final void setModelName(String name) {
        this.avatarName = name;
        normalizeModel();
        UserSession.setUserName(this.avatarName);
    }


    public static Drawable loadAvatar(int type, final String id) {
        // Type 0 or a null id gives null. Only type 1 reads the file, and a missing file also
        // gives null.
        if (type == 0 || id == null) return null;
        switch (type) {
            default:
                break;
            case 1: {
                File file = avatarFile(id);
                if (file.exists()) {
                    return new BitmapDrawable(BitmapUtils.decodeFileScaled(file.getAbsolutePath(), 0, 0, 0));
                }
                break;
            }
        }
        return null;
    }

    private static File avatarDir() {
        return AppContext.appContext.getDir("swof_avatar", Context.MODE_PRIVATE);
    }

    public static File avatarFile(String id) {
        // Hyphens become '#' in the file name; for example, id "ab-cd" maps to "ab#cd.png".
        return new File(avatarDir(), id.replace("-", "#") + ".png");
    }

    public final boolean isCustomAvatar() {
        return avatarType == 1;
    }


    private static String avatarStamp(String id) {
        File file = avatarFile(id);
        if (file.exists()) {
            // The stamp changes whenever the time or size changes, without the file's content
            // being read.
            return file.lastModified() + "_" + file.length();
        }
        return null;
    }

    /**
     * 校验头像的正确性，当有变化的时候回刷新
     */
    public final void refreshAvatarMeta() {
        if (isCustomAvatar()) {
            String stamp = avatarStamp(avatarKey);
            // This first check runs on the caller's thread, and background work starts only when
            // the stamp differs from the cached one.
            if (stamp != null && !stamp.equals(avatarStamp)) {
                ThreadPools.execute(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (AvatarInfo.this) {
                            // Checked again under the lock, because another run may already have
                            // refreshed the data or the file may be gone.
                            String current = avatarStamp(avatarKey);
                            if (current == null || current.equals(avatarStamp)) {
                                return;
                            }
                            File file = avatarFile(avatarKey);
                            avatarMd5 = FileUtils.readFileBase64(file);
                            // The stamp is saved after the content, so if reading throws, the
                            // stamp stays old and a later call retries.
                            avatarStamp = current;
                        }
                    }
                });
            }
        }
    }
}
