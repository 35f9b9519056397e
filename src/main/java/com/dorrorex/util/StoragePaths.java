/*
 * Lazily builds a single shared list of the storage volumes that are currently mounted. On the
 * first getInstance call it enumerates volumes through reflection on StorageManager.getVolumeList
 * and StorageVolume, using the context held in AppContext.appContext. It keeps each volume's path
 * and a VolumeInfo only when the volume is mounted. A volume's state comes from
 * StorageVolume.getState where available, and otherwise from queryVolumeState, which reports
 * removed whenever its reflective lookup fails. After the scan, or when any reflective step
 * throws, the primary external storage directory is recorded and placed first in mountedPaths
 * unless it is already listed.
 */
package com.dorrorex.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {
    /**
     * volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile StoragePaths instance;
    public List<String> mountedPaths = null;
    public List<VolumeInfo> volumes = null;
    private String externalPath = null;
    private boolean hasRemovable = false;

    private StoragePaths() {
        mountedPaths = new ArrayList<>();
        volumes = new ArrayList<>();
        final Context context = AppContext.appContext;
        // Volumes are scanned once here; this class does not rescan after construction.
        loadVolumes(context);
    }

    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }

    /**
     * Collects the mounted storage volumes through the hidden StorageManager API.
     */
    private void loadVolumes(Context context) {
        try {
            final Object storage = context.getSystemService(
                    Context.STORAGE_SERVICE);
            final Class<?> storageVolume = Class.forName(
                    "android.os.storage.StorageVolume");
            final Method getVolumeList = storage.getClass().getDeclaredMethod(
                    "getVolumeList");
            getVolumeList.setAccessible(true);
            // This local array shadows the field, which is why the loop below adds to
            // this.volumes.
            final Object[] volumes = (Object[]) getVolumeList.invoke(storage);
            final Method getPath = storageVolume.getMethod("getPath");
            getPath.setAccessible(true);
            final Method getUserLabel = storageVolume.getMethod("getUserLabel");
            getPath.setAccessible(true);
            final Method isRemovable = storageVolume.getMethod("isRemovable");
            isRemovable.setAccessible(true);
            for (int i = 0; i < volumes.length; i++) {
                final String stateFile = (String) getPath.invoke(volumes[i]);
                final String state = getVolumeState(storageVolume, volumes[i], stateFile);
                // Unmounted volumes are dropped entirely: neither their path nor a VolumeInfo is
                // recorded.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    mountedPaths.add(stateFile);
                    final boolean removable = (Boolean) isRemovable.invoke(volumes[i]);
                    if (removable) {
                        hasRemovable = true;
                    }
                    final VolumeInfo item = new VolumeInfo();
                    item.path = stateFile;
                    item.removable = removable;
                    item.label = (String) getUserLabel.invoke(volumes[i]);
                    this.volumes.add(item);
                }
            }
            // The normal path and the catch run the same two steps, so the primary external
            // directory is listed even when reflection fails partway. Volumes added before the
            // failure are kept.
            initExternalDirectory();
            addDefaultPath();
        } catch (final Exception ex) {
            initExternalDirectory();
            addDefaultPath();
        }
    }

    private static String getVolumeState(Class<?> storageClass, Object storageVolume,
                                         String path) {
        // Older SDKs skip StorageVolume.getState and go straight to queryVolumeState. A failed
        // reflective call also falls through to it.
        if (Build.VERSION.SDK_INT >= 0x13) {
            try {
                final Method getState = storageClass.getDeclaredMethod("getState");
                getState.setAccessible(true);
                return (String) getState.invoke(storageVolume);
            } catch (final Exception e) {
            }
        }
        return queryVolumeState(path);
    }

    public static String queryVolumeState(String path) {
        final int version = Build.VERSION.SDK_INT;
        try {
            // From Lollipop on, the hidden Environment.getExternalStorageState(File) overload is
            // used. Below that, the mount service binder is fetched from ServiceManager, wrapped
            // with IMountService.Stub.asInterface and asked for getVolumeState(path).
            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                final Class<?> environment = Class.forName("android.os.Environment");
                final Method getExternalStorageState = environment.getDeclaredMethod(
                        "getExternalStorageState", File.class);
                return (String) getExternalStorageState.invoke(environment, new File(path));
            }
            final Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            final Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            getService.setAccessible(true);
            final android.os.IBinder service = (android.os.IBinder) getService.invoke(
                    serviceManager, "mount");
            final Class<?> mountService = Class.forName(
                    "android.os.storage.IMountService$Stub");
            final Method asInterface = mountService.getDeclaredMethod("asInterface",
                    android.os.IBinder.class);
            asInterface.setAccessible(true);
            final Object instance = asInterface.invoke(mountService, service);
            final Class<?> iMountService = Class.forName("android.os.storage.IMountService");
            final Method getVolumeState = iMountService.getDeclaredMethod("getVolumeState",
                    String.class);
            getVolumeState.setAccessible(true);
            return (String) getVolumeState.invoke(instance, path);
        } catch (final Exception e) {
        }
        return Environment.MEDIA_REMOVED; // 无法查询状态时按已移除处理
    }

    private void addDefaultPath() {
        // A null or empty primary path leaves mountedPaths unchanged.
        if (null == externalPath || "".equalsIgnoreCase(externalPath)) {
            return;
        }
        if (!mountedPaths.contains(externalPath)) {
            // Inserted at index 0 only when absent, so the primary storage comes first without a
            // duplicate. For example, mounted [/b] with external /a gives [/a, /b], while [/b, /a]
            // stays as it is.
            mountedPaths.add(0, externalPath);
        }
    }

    /***
     *
     * 记录主外部存储路径
     */
    private void initExternalDirectory() {
        externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static final class VolumeInfo {
        public String path;
        public boolean removable;
        public String label;
    }
}
