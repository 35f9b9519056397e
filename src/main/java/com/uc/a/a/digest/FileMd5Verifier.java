/*
 * Checks a file against an expected MD5 hex string. verifyFile rejects missing files, non-files
 * and empty expected values, and otherwise streams the file through an MD5 MessageDigest. It then
 * compares the hex result with the trimmed, lower-cased expected value. Hashing that runs past
 * five seconds returns an empty result, which counts as a failure.
 */
package com.uc.a.a.digest;

import android.text.TextUtils;

import com.dorrorex.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 文件 MD5 校验
 */
public final class FileMd5Verifier {
  /**
   * True only when the computed hex equals md5 after trimming and lower-casing with
   * Locale.ENGLISH, so " ABC1 " and "abc1" are compared as the same value.
   */
  public static boolean verifyFile(File file, String md5) {
    if (file == null || !file.exists() || !file.isFile() || TextUtils.isEmpty(md5)) {
      return false;
    }
    String computeMd5 = "";
    try {
      computeMd5 = computeMd5(file);
      // 空值不通过
      if (TextUtils.isEmpty(computeMd5)) {
        return false;
      }
    } catch (IOException e) {
      // 忽略异常抛出情况
    }
    if (md5.trim().toLowerCase(Locale.ENGLISH).equals(computeMd5)) {
      return true;
    }

    return false;
  }

  /**
   * 获取指定算法的 MessageDigest
   *
   * @param algorithm 如"MD5"、"SHA1"等算法的名字
   *
   * @return 指定算法的 MessageDigest
   */
  private static MessageDigest getMessageDigest(String algorithm) {
    MessageDigest result = null;
    try {
      result = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name becomes an unchecked exception; MD5 is one that every Java
      // platform must provide.
      throw new IllegalArgumentException(e);
    }
    return result;
  }

  /**
   * Reads in 16 KiB chunks. The time limit is checked only after each read returns, so one slow
   * read can run past five seconds before the check.
   */
  private static String computeMd5(File file) throws IOException {
    FileInputStream fileInputStream = null;
    BufferedInputStream bufferedInputStream = null;
    long startTime = System.currentTimeMillis();
    MessageDigest messageDigest = getMessageDigest("MD5");
    try {
      fileInputStream = new FileInputStream(file);
      bufferedInputStream = new BufferedInputStream(fileInputStream);
      byte[] buffer = new byte[16384];
      int readLength;
      while ((readLength = bufferedInputStream.read(buffer)) > 0) {
        // 计算超过 5 秒则放弃，返回空
        if (System.currentTimeMillis() - startTime > 5000) {
          messageDigest.reset(); //清除digest所有数据
          return "";
        }
        messageDigest.update(buffer, 0, readLength);
      }
      return HexUtils.toHexString(messageDigest.digest());
    } finally {
      // Closing the buffered stream also closes the file stream beneath it; the second call covers
      // a failure before the buffered stream was created.
      IoUtils.closeQuietly(bufferedInputStream);
      IoUtils.closeQuietly(fileInputStream);
    }
  }
}
