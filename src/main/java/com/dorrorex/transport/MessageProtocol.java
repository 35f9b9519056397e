/*
 * Builds and interprets transport packets whose header carries an integer `msgType`: 1 carries
 * file-id counts, 2 a file list with thumbnails, 3 an avatar, 4 resume data, 5 device info with an
 * optional avatar, and 6 an acknowledgement. The builders put fields into the `Packet2` header
 * JSON, and `writeFileInfos` and `parseFileInfos` encode and decode the same keys for file
 * entries. `handleMessage` takes an `isSend` flag; type 1 is handled in both directions, while
 * types 2, 3, 5 and 6 act only on received packets. A received file list is parsed, registered on
 * the main thread and answered with a type-6 ack to the sender's `i`/`p` address. A received ack
 * releases the pending progress items stored under that package id.
 */
package com.dorrorex.transport;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.cache.BitmapCache;
import com.dorrorex.callback.FileListListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageProtocol {
    /**
     * `handleMessage` uses `cType` together with the direction to pick the flag passed to
     * `notifyCountChanged`.
     */
    public static Packet2 buildFileIdsMessage(int[] fileIds, int fileCategory) {
        Packet2 packet = new Packet2();
        packet.putInt("msgType", 1);
        packet.putIntArray("fIds", fileIds);
        packet.putInt("cType", fileCategory);
        return packet;
    }

    public static Packet2 buildResumeMessage(int[] fileIds, String sessionId, int resumeState) {
        Packet2 packet = new Packet2();
        packet.putInt("msgType", 4);
        packet.putIntArray("fIds", fileIds);
        packet.putString("fUId", sessionId);
        packet.putInt("resumeState", resumeState);
        return packet;
    }

    public static Packet2 buildFileListMessage(List<FileBean> fileBeans, String ip, String pkgId) {
        Packet2 packet = new Packet2();
        packet.putInt("msgType", 2);
        packet.putString("pkgId", ip);
        packet.putString("fUId", pkgId);
        // `i` and `p` carry this device's reply address: the hotspot IP while `stopRequested` is
        // set, otherwise the Wi-Fi IP, plus `ReceiveService`'s port; the receiver sends its ack
        // there.
        packet.putString("i", TransferManager.getInstance().stopRequested ? ReceiveService.hotspotIp() : CommonUtils.getWifiIpAddress(AppContext.appContext));
        packet.putInt("p", ReceiveService.port);
        writeFileInfos(fileBeans, packet.header.json);
        return packet;
    }

    /**
     * The avatar bytes travel as the packet body; `h` is the checksum the receiver stores next to
     * the saved file.
     */
    public static Packet2 buildAvatarMessage(String deviceId, byte[] body, String avatarChecksum) {
        Packet2 packet = new Packet2();
        packet.putInt("msgType", 3);
        packet.putString("u", deviceId);
        packet.putString("h", avatarChecksum);
        packet.setBody(body);
        return packet;
    }

    /**
     * Does nothing for a null or empty list; any exception abandons the whole array before
     * `json.put`, so `fileinfos` is either complete or absent.
     */
    public static void writeFileInfos(List<FileBean> fileBeans, JSONObject json) {
        if (fileBeans != null && fileBeans.size() > 0) {
            try {
                JSONArray infos = new JSONArray();
                for (FileBean fileBean : fileBeans) {
                    JSONObject item = new JSONObject();
                    item.put("name", fileBean.fileName);
                    item.put("size", fileBean.fileSizeValue);
                    item.put("resumeState", fileBean.retryCount);
                    item.put("fileType", fileBean.fileKind);
                    Bitmap bitmap = ThumbnailCache.getThumbnail(fileBean.fileKind, fileBean.filePathValue, fileBean.subCount);
                    int width = 0;
                    int height = 0;
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        int size;
                        // Scales the longer side to 60 dp and keeps the aspect ratio with integer
                        // division; for example, a 200x100 thumbnail with 60 dp equal to 120 px
                        // gives height 100*120/200 = 60 and width 120.
                        if (width > height) {
                            size = CommonUtils.dpToPx(60.0F);
                            height = height * size / width;
                            width = size;
                        } else {
                            size = CommonUtils.dpToPx(60.0F);
                            width = width * size / height;
                            height = size;
                        }
                    }
                    // With no cached thumbnail this receives 0x0, and the icon fields are written
                    // only when a bitmap comes back.
                    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
                    if (scaledBitmap != null) {
                        // The PNG is sent as Base64 with its actual dimensions so the receiver can
                        // decode it with them.
                        item.put("icon", BitmapUtils.toBase64Png(scaledBitmap));
                        item.put("iconWidth", scaledBitmap.getWidth());
                        item.put("iconHeight", scaledBitmap.getHeight());
                    }
                    item.put("id", fileBean.fileId);
                    // Several keys differ from the field names (`duration` holds `checksumValue`,
                    // `c` holds `widthValue`); `parseFileInfos` reads the same keys back into the
                    // same fields.
                    item.put("duration", fileBean.checksumValue);
                    item.put("wHRatio", fileBean.ratio);
                    item.put("c", fileBean.widthValue);
                    // `ft` and `vf` are omitted at their defaults, and the parser's defaults of -1
                    // and false restore the same values.
                    if (fileBean.statusCode != -1) {
                        item.put("ft", fileBean.statusCode);
                    }
                    if (fileBean.isHidden) {
                        item.put("vf", true);
                    }
                    item.put("src", fileBean.viewType);
                    infos.put(item);
                }
                json.put("fileinfos", infos);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rejects null, empty, "." and "..", and any name whose `File.getName` differs, such as "a/b",
     * whose name part is "b"; peer-supplied ids pass here before they are used to build avatar
     * files.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Here the key `p` carries the package id, not a port as in the file list; the type-6 branch
     * of `handleMessage` reads it back as that id.
     */
    static Packet2 buildAckMessage(String pkgId) {
        Packet2 packet = new Packet2();
        packet.putInt("msgType", 6);
        packet.putString("p", pkgId);
        return packet;
    }

    /**
     * Returns an empty list for null input; each entry is parsed in its own try block, so a
     * malformed entry is skipped and the rest still load.
     */
    public static List<FileBean> parseFileInfos(FileBean fileBean, JSONArray fileInfos, String pkgId, String addrPort) {
        FileBean current = fileBean;
        List<FileBean> resultFileList = new ArrayList<FileBean>();
        if (fileInfos != null) {
            try {
                int n = fileInfos.length();
                for (int i = 0; i < n; i++) {
                    try {
                    JSONObject item = fileInfos.getJSONObject(i);
                    // `name` and `size` are required, since `getString` and `getLong` throw when
                    // they are missing; the other keys fall back to defaults such as id 0.
                    String fileName = item.getString("name");
                    String filePath = FileUtils.resolveFilePath(fileName);
                    long fileSize = item.getLong("size");
                    int fileType = item.optInt("fileType", -1);
                    int id = item.optInt("id");
                    int resumeState = item.optInt("resumeState");
                    // the given bean is reused only for the entry with the same path
                    if (fileBean == null || !StringUtils.contentEquals(fileBean.filePathValue, filePath)) {
                        current = new FileBean(fileName, filePath, pkgId, fileType, addrPort, id);
                    }
                    current.retryCount = resumeState;
                    current.fileSizeValue = fileSize;
                    String dataAsBase64 = item.optString("icon");
                    int w = item.optInt("iconWidth");
                    int h = item.optInt("iconHeight");
                    if (!StringUtils.isBlank(dataAsBase64)) {
                        // The thumbnail is cached in memory and saved asynchronously under the
                        // entry's id as a string, the same id the sender wrote.
                        byte[] data = Base64.decode(dataAsBase64, Base64.DEFAULT);
                        Bitmap bitmap = BitmapUtils.decodeBytes(w, h, data);
                        String key = String.valueOf(id);
                        BitmapCache.put(key, bitmap);
                        ThumbnailCache.saveThumbnailAsync(bitmap, key);
                    }
                    current.checksumValue = item.optLong("duration");
                    current.ratio = item.optDouble("wHRatio");
                    current.widthValue = item.optInt("c");
                    current.statusCode = item.optInt("ft", -1);
                    current.isHidden = item.optBoolean("vf");
                    current.viewType = item.optInt("src");
                    resultFileList.add(current);
                    // Resetting to the given bean keeps a bean created for one entry from being
                    // reused for the next; when several entries match the given bean's path, that
                    // same object is added again and later entries overwrite its fields.
                    current = fileBean;
                    } catch (Exception ignored) {
                        current = fileBean;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return resultFileList;
    }

    /**
     * Sends nothing unless `BitUtil.intersects(pkgId, 2L)` holds, the local user has a custom
     * avatar, and `currentId` differs from the local `avatarMd5`; a blank `currentId` always
     * sends. The file is read on a pool thread.
     */
    public static void sendAvatar(final String currentId, long pkgId, final String ip, final int port) {
        if (!BitUtil.intersects(pkgId, 2L)) {
            return;
        }
        if (!TransferManager.getInstance().getUserInfo().isCustomAvatar()) {
            return;
        }
        final String userId = TransferManager.getInstance().getUserInfo().avatarMd5;
        if (!StringUtils.isBlank(currentId) && currentId.equals(userId)) {
            return;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    String deviceId = TransferManager.getInstance().getUserInfo().avatarKey;
                    File avatarFile = AvatarInfo.avatarFile(deviceId);
                    byte[] bytes = FileUtils.readFileBytes(avatarFile);
                    Packet2 packet = buildAvatarMessage(deviceId, bytes, userId);
                    MessageChannel.send(ip, port, packet);
                } catch (Exception ignored) {
                    // it's ok not to send avatar
                }
            }
        });
    }

    public static void handleMessage(final Packet2 packet, boolean isSend) {
        final FileBean fileBean;
        int passedProgress;
        final int code = packet.getInt("msgType");
        if (code == 1) {
            final int[] fileIds = packet.getIntArray("fIds");
            final int category = packet.getInt("cType");
            if (isSend) {
                // The flag is 1 when sending with category 1 or receiving with any other category;
                // for example, receiving category 1 gives 0, so `notifyCountChanged(false, id, 2)`
                // runs for each id.
                passedProgress = category == 1 ? 1 : 0;
            } else {
                passedProgress = category != 1 ? 1 : 0;
            }
            for (int id : fileIds) {
                EventBus.getInstance().notifyCountChanged(passedProgress != 0, id, isSend ? 1 : 2);
            }
        }
        if (code == 2 && !isSend) {
            final String pkgId = packet.getString("pkgId");
            final String addrPort = packet.getString("fUId");
            final JSONArray fileInfos = packet.header.json.optJSONArray("fileinfos");
            fileBean = null;
            // Parsing runs on the calling thread; task registration and listener callbacks are
            // posted to the main thread.
            final List<FileBean> fileList = parseFileInfos(fileBean, fileInfos, pkgId, addrPort);
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    TransferManager3 manager = TransferManager3.getInstance();
                    Runnable runnable = new Runnable() {
                        @Override
                        public final void run() {
                            String ip = packet.getString("i");
                            int port = packet.getInt("p");
                            MessageChannel.send(ip, port, buildAckMessage(pkgId));
                        }
                    };
                    long fileListId = manager.registerTasks(fileList);
                    // The ack goes out right after `registerTasks` and before the list listeners
                    // run, so the sender starts dispatching only once the tasks are registered
                    // here.
                    runnable.run();
                    for (FileListListener listener : manager.listListeners) {
                        if (listener != null) {
                            listener.onFileListLoaded(fileList);
                        }
                    }
                    // Stores the id returned by `registerTasks` under the package id.
                    manager.sizeBySession.put(pkgId, fileListId);
                    manager.notifyStateChanged(5, 0, null, true);
                }
            });
        }
        if (code == 3 && !isSend) {
            ThreadPools.execute(new Runnable() {
                @Override
                public final void run() {
                    FileOutputStream fos = null;
                    try {
                        String deviceId = packet.getString("u");
                        String remoteAvatarCheckSum = packet.getString("h");
                        byte[] remoteAvatar = packet.body;
                        // A device id that is not a plain file name drops the avatar; otherwise
                        // any existing file is overwritten, and a null body makes `write` throw,
                        // which is silently ignored.
                        if (!isPlainFileName(deviceId)) {
                            return;
                        }
                        File avatarFile = AvatarInfo.avatarFile(deviceId);
                        fos = new FileOutputStream(avatarFile);
                        fos.write(remoteAvatar);
                        // The checksum is stored under "avatarHash" plus the device id only after
                        // the file write succeeds.
                        SettingsPrefs.putString("swof_setting", "avatarHash" + String.valueOf(deviceId), remoteAvatarCheckSum);
                        EventBus.getInstance().notifyTaskFinished();
                    } catch (Exception ignored) {
                    } finally {
                        IoUtils.closeQuietly(fos);
                    }
                }
            });
        }
        if (code == 5 && !isSend) {
            ThreadPools.execute(new Runnable() {
                @Override
                public final void run() {
                    FileOutputStream fos = null;
                    try {
                        AvatarInfo avatarInfo = new AvatarInfo(packet.getString("u"));
                        avatarInfo.setModelName(packet.getString("n"));
                        avatarInfo.avatarType = packet.getInt("a");
                        RecordDbManager recordDbManager = RecordDbManager.getInstance();
                        if (!StringUtils.isBlank(avatarInfo.avatarKey)) {
                            SQLiteDatabase database = recordDbManager.getDatabase();
                            if (database != null) {
                                // A database failure is caught here so that the avatar write and
                                // the notification still run.
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("name", avatarInfo.avatarName == null ? "" : avatarInfo.avatarName);
                                    values.put("ext_1", String.valueOf(avatarInfo.avatarType));
                                    database.update("connect", values, "id=?", new String[]{avatarInfo.avatarKey});
                                } catch (Exception e) {
                                    new StringBuilder("update connect record, id=").append(avatarInfo.avatarKey);
                                }
                            }
                        }
                        byte[] avatarBytes = packet.body;
                        // The avatar is written only when the body is non-empty and the key passes
                        // `isPlainFileName`; `notifyItem` fires in either case.
                        if (avatarBytes != null && avatarBytes.length > 0 && isPlainFileName(avatarInfo.avatarKey)) {
                            File avatarFile = AvatarInfo.avatarFile(avatarInfo.avatarKey);
                            fos = new FileOutputStream(avatarFile);
                            fos.write(avatarBytes);
                        }
                        EventBus.getInstance().notifyItem(avatarInfo);
                    } catch (Exception ignored) {
                    } finally {
                        IoUtils.closeQuietly(fos);
                    }
                }
            });
        }
        if (code == 6 && !isSend) {
            String pkgId = packet.getString("p");
            // `remove` takes the list out, so a repeated ack for the same package id finds nothing
            // and dispatches nothing again.
            final List<ProgressBean> pending = TransportManager.getInstance().pendingMessages.remove(pkgId);
            if (pending != null) {
                ThreadPools.execute(new Runnable() {
                    @Override
                    public final void run() {
                        for (ProgressBean progress : pending) {
                            TransferManager.getInstance().dispatchTask(progress, null);
                        }
                    }
                });
            }
        }
    }
}
