/*
 * Guards work across processes with an exclusive lock on a fixed file under the app's files
 * directory. tryLock opens the file channel on first use and tries for the lock without waiting.
 * unlock releases the lock, closes the channel and clears both fields, so the next tryLock opens a
 * fresh channel. Both public methods synchronize on the instance, so one thread at a time changes
 * channel and lock.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.lock;

import com.dorrorex.util.AppContext;
import com.uc.common.util.app.LogPrefix;
import com.uc.common.util.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 文件锁
 *
 */
public final class FileLocker {

    /**
     * Opened lazily by tryLock and closed and cleared by unlock; stays null if the file could not
     * be opened.
     */
    private FileChannel channel;
    /**
     * Set only after a successful tryLock; null while nothing is held.
     */
    private FileLock lock;

    public synchronized boolean tryLock() {
        new StringBuilder().append(LogPrefix.get()).append(" 请求获取文件锁");
        if (channel == null)
            channel = openLockChannel();
        // If opening failed, channel is still null, so the call below throws; the catch turns that
        // into a false result.
        FileLock acquired = null;
        try {
            // Does not block: null while another process holds the lock, and an exception while
            // this process holds it, so a second caller here is refused too
            acquired = channel.tryLock();
        } catch (Exception e) {
        }
        if (acquired == null) {
            return false;
        }
        lock = acquired;
        new StringBuilder().append(LogPrefix.get()).append(" 获取文件锁成功");
        return lock != null;
    }

    /**
     * Each step has its own try, so a failed release still lets the channel be closed. With
     * nothing held, both null checks skip.
     */
    public synchronized void unlock() {
        new StringBuilder().append(LogPrefix.get()).append(" 释放文件锁");
        try {
            if (lock != null)
                lock.release();
            lock = null;
        } catch (Exception e) {
            new StringBuilder().append(LogPrefix.get()).append(" 释放文件锁失败").append(e);
        }
        try {
            if (channel != null)
                channel.close();
            channel = null;
        } catch (IOException e) {
            new StringBuilder().append(LogPrefix.get()).append(" 释放channel失败").append(e);
        }

    }

    /**
     * Builds the path under the app's files directory, creates the file if it is absent and
     * returns a write channel on it, or null if any step throws.
     */
    private static final FileChannel openLockChannel() {
        FileChannel localFileChannel = null;
        try {
            String strPath = AppContext.appContext.getFilesDir().getAbsolutePath()+File.separator+"/VMate/ugc/.lock9523";
            File file = new File(strPath);
            if (!file.exists())
                FileUtils.createFile(strPath);
            FileOutputStream localFileOutputStream = new FileOutputStream(file);
            localFileChannel = localFileOutputStream.getChannel();
        } catch (Exception e) {
        }
        if (localFileChannel == null) {
            new StringBuilder().append(LogPrefix.get()).append(" channel文件创建失败");
        }
        return localFileChannel;
    }

}
