/*
 * Wraps StatFs to report the total and free bytes of a path, using block count times block size
 * before API 18 and the byte getters from API 18 on. Both return -1 when StatFs fails.
 * getStorageSpaceInfo walks the mounted paths and returns free and total bytes for the first one
 * with under 1 GiB free, or null if there is none.
 */
package com.dorrorex.util;

import android.os.Build;
import android.os.StatFs;

/**
 * 这个类用于提供存储与存储空间管理的相关方法
 * 
 *
 */
public final class StorageUtils {
    /**
     * 获取给定目录的绝对存储空间(封装系统api获取的空间数值，Android 4.3+使用新的API)
     * 
     * @param path 指定的目录
     * @return 目录的绝对存储空间(字节)
     */
    public static long getTotalSpace(String path) {
        try {
            StatFs sdcardStatFs = new StatFs(path);
            // Casting each factor to long before multiplying avoids int overflow on large volumes.
            return Build.VERSION.SDK_INT < 18 ? (long) sdcardStatFs.getBlockCount()
                    * (long) sdcardStatFs.getBlockSize() : sdcardStatFs.getTotalBytes();
        } catch (Exception e) {
            e.getMessage();
        }

        return -1;
    }

    /**
     * 将Android系统获取的存储上限向上取整为2的幂次方(最小为1GB)
     * 
     * @return 不小于系统上限的总空间的2的幂次方
     */
    public static long getPowerOfTwoTotalSpace(String path) {
        long totalSpace = getTotalSpace(path);
        // A -1 failure is passed through unchanged.
        if (totalSpace < 0) {
            return totalSpace;
        }

        // Example: a 12 GB total doubles through 2, 4 and 8 GiB and returns 16 GiB; any total at
        // or below 1 GiB returns 1 GiB.
        long calcTotalSpace = 1073741824;// 从1024MB开始计算
        while (calcTotalSpace < totalSpace) {
            calcTotalSpace <<= 1;
        }

        return calcTotalSpace;
    }

    /**
     * 获取给定目录的可用空间(封装系统api获取的空间数值，Android 4.3+使用新的API)
     * 
     * @param path 指定的目录
     * @return 目录的可用空间(字节)
     */
    public static long getFreeSpace(String path) {
        try {
            StatFs sdcardStatFs = new StatFs(path);
            return Build.VERSION.SDK_INT < 18 ? (long) sdcardStatFs.getFreeBlocks()
                    * (long) sdcardStatFs.getBlockSize() : sdcardStatFs.getFreeBytes();
        } catch (Exception e) {
            e.getMessage();
        }

        // 无法计算出剩余存储，返回-1
        return -1;
    }

    public static long[] getStorageSpaceInfo() {
        for (String path : StoragePaths.getInstance().mountedPaths) {
            try {
                long availableSpace = getFreeSpace(path);
                if (availableSpace < 0 || availableSpace >= 1073741824)
                    continue;

                return new long[] { availableSpace, getTotalSpace(path) };
            } catch (Exception e) {
                // ignore
            }
        }

        return null;
    }
}
