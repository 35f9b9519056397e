/*
 * Sends local files to the most recently seen online peer, and manages the listeners and handler
 * of the one ShareChannel held in the service field. Every method dereferences service, so it must
 * be assigned before any call. Presence listeners are registered on the channel's recordQueue list
 * and item listeners on its recordSender list. sendFiles works in a fixed order: it checks that
 * the channel is active and resolves the peer's identity from its IP. It then sends a session
 * message and builds one ItemShareRecord per existing regular file, typed by the MIME type of its
 * extension. Finally it stores each record in receivedRecords and sends the whole list as one JSON
 * message.
 */
package com.dravavel.shareit.api.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.entity.ContentType;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.SessionMessageEntity;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.util.MediaQuery;
import com.dravavel.shareit.api.util.SystemUtils;
import com.common.json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ShareSender {
    /**
     * Public and mutable. Whatever ShareChannel is stored here supplies the context,
     * channelManager, listener lists and receivedRecords that every method of this sender reads.
     */
    public ShareChannel service;

    /**
     * The single shared sender is created once, when the JVM first initializes this holder class,
     * which happens on the first access to instance.
     */
    public static final class SingletonHolder {
        public static final ShareSender instance = new ShareSender();
    }

    /**
     * The contains check keeps the list free of duplicates, so a listener added twice is held once
     * and a single removal drops it.
     */
    public final void addPresenceListener(TransferListener listener) {
        if (!this.service.recordQueue.listeners.contains(listener)) {
            this.service.recordQueue.listeners.add(listener);
        }
    }

    /**
     * List.remove drops the first matching element and changes nothing when the listener is
     * absent.
     */
    public final void removePresenceListener(TransferListener listener) {
        this.service.recordQueue.listeners.remove(listener);
    }

    /**
     * Uses the same duplicate rule as addPresenceListener, applied to the recordSender list.
     */
    public final void addMessageListener(ShareItemListener listener) {
        if (!this.service.recordSender.listeners.contains(listener)) {
            this.service.recordSender.listeners.add(listener);
        }
    }

    public final void removeMessageListener(ShareItemListener listener) {
        this.service.recordSender.listeners.remove(listener);
    }

    /**
     * Only one handler is held, so each call replaces the previous one on the channel.
     */
    public final void setHandler(ChannelListener handler) {
        this.service.listener = handler;
    }

    /**
     * Returns without sending anything and without error when the channel is inactive, no online
     * peer or IP is known, or the presence lookup yields no identity.
     */
    public final void sendFiles(List<String> filePaths) {
        if (this.service.isActive()) {
            Message.UserPresenceEntity onlinePeer = this.service.latestOnlinePeer();
            // The IP must be present because it is the key for the presence lookup below.
            if (!(onlinePeer == null || onlinePeer.ip == null)) {
                // The recipient identity comes from this second lookup by IP, not from the peer
                // returned by latestOnlinePeer.
                Message.UserPresenceEntity peer = ConnectStarter.getPresence(onlinePeer.ip);
                if (!(peer == null || peer.identity == null)) {
                    // Open a session on the peer before sending the item list
                    Message.ContentsSessionEntity sessionMessage = new Message.ContentsSessionEntity();
                    SessionMessageEntity message = new SessionMessageEntity();
                    message.sid = UserSession.getSid();
                    // count is fixed at 1 and size at 0, whatever the number and sizes of the
                    // files given.
                    message.count = 1;
                    message.size = 0;
                    // The entity carries the session both as JSON text and as the object that text
                    // was serialized from.
                    sessionMessage.message = JsonUtils.toJson(message);
                    sessionMessage.sessionMessage = message;
                    // This device's ID serves as both from and identity.
                    sessionMessage.from = SystemUtils.getDeviceId(this.service.context);
                    sessionMessage.identity = sessionMessage.from;
                    sessionMessage.nickname = UserSession.getUserName();
                    sessionMessage.to = peer.identity;
                    // The session message goes out before any file is examined, so it is sent even
                    // when no path qualifies and the item list that follows is empty.
                    this.service.channelManager.sendMessage(sessionMessage);
                    List arrayList = new ArrayList();
                    Context context = this.service.context;
                    // Paths that do not exist or that name a directory are skipped without notice.
                    // The records keep the order of the remaining paths.
                    for (String filePath : filePaths) {
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            String mimeTypeFromExtension;
                            String name = file.getName();
                            String fileExtension = SystemUtils.getFileExtension(name);
                            // A file with no extension gets no MIME lookup, which sends it down
                            // the FILE branch.
                            if (!TextUtils.isEmpty(fileExtension)) {
                                // MimeTypeMap returns null for an unknown extension, and the
                                // isEmpty test below routes that case to FILE as well.
                                mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            } else {
                                mimeTypeFromExtension = null;
                            }
                            // The content type is derived from the MIME type of the file extension
                            ContentType contentType;
                            if (TextUtils.isEmpty(mimeTypeFromExtension)) {
                                contentType = ContentType.FILE;
                            } else {
                                // Lowercasing with Locale.US makes the prefix tests
                                // case-insensitive without locale-specific case rules. For
                                // example, video/mp4 gives VIDEO,
                                // application/vnd.android.package-archive gives APP, and
                                // application/pdf falls through to FILE.
                                String lowerCase = mimeTypeFromExtension.toLowerCase(Locale.US);
                                if (lowerCase.startsWith("video/")) {
                                    contentType = ContentType.VIDEO;
                                } else if (lowerCase.startsWith("image/")) {
                                    contentType = ContentType.PHOTO;
                                } else if (lowerCase.startsWith("audio/")) {
                                    contentType = ContentType.MUSIC;
                                } else if (lowerCase.startsWith("application/vnd.android")) {
                                    contentType = ContentType.APP;
                                } else {
                                    contentType = ContentType.FILE;
                                }
                            }
                            ShareRecord.ItemShareRecord itemShareRecord;
                            if (ContentType.APP == contentType) {
                                String absolutePath = file.getAbsolutePath();
                                // A null result means the archive could not be parsed. The record
                                // is still built, with a null package name, label and version name
                                // and a version code of 0, so ver becomes "0".
                                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(absolutePath, 1);
                                if (packageArchiveInfo != null) {
                                    // Pointing both source paths at the archive lets loadLabel
                                    // read the label from that archive file's resources.
                                    packageArchiveInfo.applicationInfo.sourceDir = absolutePath;
                                    packageArchiveInfo.applicationInfo.publicSourceDir = absolutePath;
                                }
                                String packageName = packageArchiveInfo != null ? packageArchiveInfo.packageName : null;
                                PackageManager packageManager = context.getPackageManager();
                                // The same label fills both name and appname.
                                String appLabel = (packageArchiveInfo == null || packageArchiveInfo.applicationInfo == null) ? null : (String) packageArchiveInfo.applicationInfo.loadLabel(packageManager);
                                String versionName = packageArchiveInfo != null ? packageArchiveInfo.versionName : null;
                                int versionCode = packageArchiveInfo != null ? packageArchiveInfo.versionCode : 0;
                                file = new File(absolutePath);
                                itemShareRecord = new ShareRecord.ItemShareRecord();
                                itemShareRecord.type = ContentType.APP.toString();
                                itemShareRecord.id = packageName;
                                itemShareRecord.ver = String.valueOf(versionCode);
                                itemShareRecord.name = appLabel;
                                // No thumbnail is offered for any type; has_thumbnail is false in
                                // every branch.
                                itemShareRecord.has_thumbnail = false;
                                itemShareRecord.appname = appLabel;
                                itemShareRecord.filepath = absolutePath;
                                itemShareRecord.rawfilename = file.getName();
                                // Size and modification time are read when the record is built, so
                                // a file changed after this call is described by these earlier
                                // values.
                                itemShareRecord.filesize = file.length();
                                itemShareRecord.datemodified = file.lastModified();
                                itemShareRecord.format = SystemUtils.getFileExtension(file.getName());
                                itemShareRecord.packagename = packageName;
                                itemShareRecord.versioncode = String.valueOf(versionCode);
                                itemShareRecord.versionname = versionName;
                                itemShareRecord.is_system_app = false;
                                itemShareRecord.is_enabled = true;
                                itemShareRecord.category = 2;
                                itemShareRecord.location = 1;
                                itemShareRecord.appmask = 1;
                                itemShareRecord.has_item = true;
                                // A random UUID identifies each record and later becomes its key
                                // in receivedRecords.
                                itemShareRecord.record_id = UUID.randomUUID().toString();
                                itemShareRecord.record_type = 0;
                                itemShareRecord.sid = UserSession.getSid();
                                itemShareRecord.timestamp = System.currentTimeMillis();
                                itemShareRecord.autoopen = false;
                                itemShareRecord.subtype = "thumbnail";
                                itemShareRecord.url = "http://dumy";
                                itemShareRecord.filename = "dumy";
                                itemShareRecord.rawfile_ext = "apk";
                                itemShareRecord.sender = UserSession.getUserName();
                                itemShareRecord.timestamp = System.currentTimeMillis();
                            } else if (ContentType.VIDEO == contentType) {
                                String absolutePath = file.getAbsolutePath();
                                String fileName = file.getName();
                                // A single clock reading feeds both timestamp and time, so the two
                                // fields match.
                                long currentTimeMillis = System.currentTimeMillis();
                                String format = SystemUtils.getFileExtension(fileName);
                                itemShareRecord = new ShareRecord.ItemShareRecord();
                                itemShareRecord.type = ContentType.VIDEO.toString();
                                itemShareRecord.ver = "";
                                itemShareRecord.has_thumbnail = false;
                                itemShareRecord.filepath = absolutePath;
                                itemShareRecord.rawfilename = file.getName();
                                itemShareRecord.filesize = file.length();
                                itemShareRecord.datemodified = file.lastModified();
                                itemShareRecord.format = format;
                                itemShareRecord.has_item = true;
                                itemShareRecord.record_id = UUID.randomUUID().toString();
                                itemShareRecord.record_type = 0;
                                itemShareRecord.sid = UserSession.getSid();
                                itemShareRecord.timestamp = currentTimeMillis;
                                itemShareRecord.time = currentTimeMillis;
                                itemShareRecord.autoopen = false;
                                itemShareRecord.subtype = "thumbnail";
                                itemShareRecord.url = "http://dumy";
                                itemShareRecord.filename = "dumy";
                                itemShareRecord.rawfile_ext = format;
                                itemShareRecord.sender = UserSession.getUserName();
                                // When the media query returns null or an empty map, the record
                                // keeps only its file-based fields, and id, name and the album
                                // fields stay unset.
                                Map mediaInfo = MediaQuery.queryMediaInfo(context, ContentType.VIDEO, absolutePath);
                                if (!(mediaInfo == null || mediaInfo.isEmpty())) {
                                    // id holds the text form of the media id, and musicid keeps
                                    // the same value as an Integer.
                                    itemShareRecord.id = String.valueOf(mediaInfo.get("id"));
                                    itemShareRecord.name = (String) mediaInfo.get("name");
                                    itemShareRecord.musicid = (Integer) mediaInfo.get("id");
                                    itemShareRecord.showname = itemShareRecord.name;
                                    itemShareRecord.duration = (Long) mediaInfo.get("duration");
                                    itemShareRecord.albumid = ((Integer) mediaInfo.get("album_id")).intValue();
                                    itemShareRecord.albumname = (String) mediaInfo.get("album_name");
                                }
                            } else if (ContentType.PHOTO == contentType) {
                                String absolutePath = file.getAbsolutePath();
                                String fileName = file.getName();
                                long currentTimeMillis = System.currentTimeMillis();
                                String format = SystemUtils.getFileExtension(fileName);
                                itemShareRecord = new ShareRecord.ItemShareRecord();
                                itemShareRecord.type = ContentType.PHOTO.toString();
                                itemShareRecord.ver = "";
                                itemShareRecord.has_thumbnail = false;
                                itemShareRecord.filepath = absolutePath;
                                itemShareRecord.rawfilename = file.getName();
                                itemShareRecord.filesize = file.length();
                                itemShareRecord.datemodified = file.lastModified();
                                itemShareRecord.format = format;
                                itemShareRecord.has_item = true;
                                itemShareRecord.record_id = UUID.randomUUID().toString();
                                itemShareRecord.record_type = 0;
                                itemShareRecord.sid = UserSession.getSid();
                                itemShareRecord.timestamp = currentTimeMillis;
                                itemShareRecord.time = currentTimeMillis;
                                itemShareRecord.autoopen = false;
                                itemShareRecord.subtype = "thumbnail";
                                itemShareRecord.url = "http://dumy";
                                itemShareRecord.filename = "dumy";
                                itemShareRecord.rawfile_ext = format;
                                itemShareRecord.sender = UserSession.getUserName();
                                // Photo records add photoid and orientation from the media query.
                                // A null or empty result leaves these unset, as in the video
                                // branch.
                                Map mediaInfo = MediaQuery.queryMediaInfo(context, ContentType.PHOTO, absolutePath);
                                if (!(mediaInfo == null || mediaInfo.isEmpty())) {
                                    itemShareRecord.id = String.valueOf(mediaInfo.get("id"));
                                    itemShareRecord.photoid = (Integer) mediaInfo.get("id");
                                    itemShareRecord.name = (String) mediaInfo.get("name");
                                    itemShareRecord.showname = itemShareRecord.name;
                                    itemShareRecord.albumid = ((Integer) mediaInfo.get("album_id")).intValue();
                                    itemShareRecord.albumname = (String) mediaInfo.get("album_name");
                                    itemShareRecord.orientation = (Integer) mediaInfo.get("orientation");
                                }
                            } else if (ContentType.MUSIC == contentType) {
                                String absolutePath = file.getAbsolutePath();
                                String fileName = file.getName();
                                long currentTimeMillis = System.currentTimeMillis();
                                String format = SystemUtils.getFileExtension(fileName);
                                itemShareRecord = new ShareRecord.ItemShareRecord();
                                itemShareRecord.type = ContentType.MUSIC.toString();
                                itemShareRecord.ver = "";
                                itemShareRecord.has_thumbnail = false;
                                itemShareRecord.filepath = absolutePath;
                                itemShareRecord.rawfilename = file.getName();
                                itemShareRecord.filesize = file.length();
                                itemShareRecord.datemodified = file.lastModified();
                                itemShareRecord.format = format;
                                itemShareRecord.has_item = true;
                                itemShareRecord.record_id = UUID.randomUUID().toString();
                                itemShareRecord.record_type = 0;
                                itemShareRecord.sid = UserSession.getSid();
                                itemShareRecord.timestamp = currentTimeMillis;
                                itemShareRecord.time = currentTimeMillis;
                                itemShareRecord.autoopen = false;
                                itemShareRecord.subtype = "thumbnail";
                                itemShareRecord.url = "http://dumy";
                                itemShareRecord.filename = "dumy";
                                itemShareRecord.rawfile_ext = format;
                                itemShareRecord.sender = UserSession.getUserName();
                                // Music records take the artist and album names from the query,
                                // rather than the album id used for video and photos.
                                Map mediaInfo = MediaQuery.queryMediaInfo(context, ContentType.MUSIC, absolutePath);
                                if (!(mediaInfo == null || mediaInfo.isEmpty())) {
                                    itemShareRecord.id = String.valueOf(mediaInfo.get("id"));
                                    itemShareRecord.name = (String) mediaInfo.get("name");
                                    itemShareRecord.musicid = (Integer) mediaInfo.get("id");
                                    itemShareRecord.showname = itemShareRecord.name;
                                    itemShareRecord.duration = (Long) mediaInfo.get("duration");
                                    itemShareRecord.artist = (String) mediaInfo.get("artist_name");
                                    itemShareRecord.album = (String) mediaInfo.get("album_name");
                                }
                            } else if (ContentType.FILE == contentType) {
                                // Generic files are identified by their absolute path, which is
                                // used for both id and fileid.
                                String absolutePath = file.getAbsolutePath();
                                String fileName = file.getName();
                                String format = SystemUtils.getFileExtension(fileName);
                                long currentTimeMillis = System.currentTimeMillis();
                                long lastModified = file.lastModified();
                                itemShareRecord = new ShareRecord.ItemShareRecord();
                                itemShareRecord.type = contentType.toString();
                                itemShareRecord.id = absolutePath;
                                // ver is the last-modified time as text. A file whose lastModified
                                // is 12345 gets ver "12345", and ver changes whenever the file is
                                // rewritten.
                                itemShareRecord.ver = String.valueOf(lastModified);
                                itemShareRecord.datemodified = lastModified;
                                itemShareRecord.last_time = lastModified;
                                itemShareRecord.name = fileName;
                                itemShareRecord.has_thumbnail = false;
                                itemShareRecord.filepath = absolutePath;
                                itemShareRecord.rawfilename = file.getName();
                                itemShareRecord.filesize = file.length();
                                itemShareRecord.fileid = file.getAbsolutePath();
                                itemShareRecord.format = format;
                                itemShareRecord.has_item = true;
                                itemShareRecord.record_id = UUID.randomUUID().toString();
                                itemShareRecord.record_type = 0;
                                itemShareRecord.sid = UserSession.getSid();
                                itemShareRecord.timestamp = currentTimeMillis;
                                itemShareRecord.time = currentTimeMillis;
                                itemShareRecord.autoopen = false;
                                itemShareRecord.subtype = "thumbnail";
                                itemShareRecord.url = "http://dumy";
                                itemShareRecord.rawfile_ext = format;
                                itemShareRecord.sender = UserSession.getUserName();
                            } else {
                                itemShareRecord = null;
                            }
                            if (itemShareRecord != null) {
                                arrayList.add(itemShareRecord);
                            }
                        }
                    }
                    // Every record is stored in receivedRecords under its record_id before the
                    // list is sent. A repeated id would replace the earlier entry.
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        ShareRecord.ItemShareRecord record = (ShareRecord.ItemShareRecord) iterator.next();
                        this.service.receivedRecords.put(record.record_id, record);
                    }
                    Message.ContentItemsEntity contentMessage = new Message.ContentItemsEntity();
                    contentMessage.from = SystemUtils.getDeviceId(this.service.context);
                    contentMessage.identity = contentMessage.from;
                    contentMessage.nickname = UserSession.getUserName();
                    // The whole list goes out as one JSON array in a single message, and the array
                    // is empty when no path qualified.
                    contentMessage.message = JsonUtils.toJson(arrayList);
                    // Addressed to the same identity as the session message sent earlier.
                    contentMessage.to = peer.identity;
                    this.service.channelManager.sendMessage(contentMessage);
                }
            }
        }
    }

    /**
     * Does nothing when the channel is inactive; otherwise it passes the record id to the
     * channel's cancelRecord.
     */
    public final void sendFile(String recordId) {
        if (this.service.isActive()) {
            this.service.cancelRecord(recordId);
        }
    }
}
