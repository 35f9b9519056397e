/*
 * Connects the message channels to file transfer for one sharing session. As a ChannelListener, it
 * starts the StpServer with the FileHandler registered on the first onStarted. As a
 * MessageListener, it turns incoming item lists into DownloadTasks and forwards exist, cancel and
 * error notices to the download queue or the file sender. As a UserPresenceListener, it tracks
 * online peers and stops everything once the last one leaves. stop undoes each of started,
 * listening and sharing that is set. Each flag is checked with compareAndSet, so a repeated call
 * skips the parts already undone.
 */
package com.dravavel.shareit.api.channel;

import android.content.Context;
import android.text.TextUtils;

import com.dravavel.shareit.api.download.DownloadManager;
import com.dravavel.shareit.api.download.DownloadTask;
import com.dravavel.shareit.api.transport.Pipe;
import com.dravavel.shareit.api.transport.PipeRegistry;
import com.dravavel.shareit.api.entity.ErrorItemEntity;
import com.dravavel.shareit.api.entity.ExistItemEntity;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.presence.UserPresenceListener;
import com.dravavel.shareit.api.server.FileHandler;
import com.dravavel.shareit.api.server.RequestHandler;
import com.dravavel.shareit.api.server.StpServer;
import com.dravavel.shareit.api.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareChannel implements
        ChannelListener, ChannelManager.MessageListener, RequestHandler.RecordLookup, UserPresenceListener {
    public static final int[] PORTS = {
            55283, 55157, 61791
    };
    public static int PRIMARY_PORT = 52999;
    public static int SECONDARY_PORT = 2999;
    /**
     * Backs getRecord, which is the lookup given to the FileHandler through setRequest; cleared in
     * stop.
     */
    Map<String, ShareRecord.ItemShareRecord> receivedRecords;
    DownloadManager recordQueue;
    ChannelListener listener;
    FileHandler recordSender;
    public ChannelManager channelManager;
    public AtomicBoolean sharing;
    public AtomicBoolean listening;
    Context context;
    private File externalDir;
    /**
     * Kept in the order peers arrived. One identity can appear several times, and every copy is
     * removed when that identity goes offline.
     */
    private List<Message.UserPresenceEntity> onlinePeers;
    /**
     * Item records received in ContentItemsEntity messages, keyed by record_id; they name the
     * download tasks to cancel on error or cancel.
     */
    private Map<String, ShareRecord.ItemShareRecord> cachedRecords;
    /**
     * True between the first onStarted and the next stop; it guards server setup and teardown.
     */
    private AtomicBoolean started;
    private StpServer transferController;

    public ShareChannel(Context context) {
        this.context = context;
        this.receivedRecords = new HashMap<>();
        this.cachedRecords = new HashMap<>();
        // Can be null when shared storage is unavailable; every DownloadTask created here uses it
        // as its directory.
        this.externalDir = context.getExternalFilesDir(null);
        this.sharing = new AtomicBoolean(false);
        this.listening = new AtomicBoolean(false);
        this.started = new AtomicBoolean(false);
        this.recordQueue = new DownloadManager();
        this.recordSender = new FileHandler(context);
        this.transferController = new StpServer(context);
        this.channelManager = new ChannelManager(context);
        this.onlinePeers = new ArrayList<>();
    }

    @Override
    public final void onMessage(Message message) {
        if (message instanceof Message.ContentsSessionEntity) {
            // ignored
        } else if (message instanceof Message.ContentItemsEntity) {
            Message.ContentItemsEntity contentItemsMsg = (Message.ContentItemsEntity) message;
            if (contentItemsMsg == null || contentItemsMsg.shareRecordlist == null) {
                return;
            }
            // Iterates over a copy of the incoming list rather than the list itself.
            List<ShareRecord> recordList = new ArrayList<>(contentItemsMsg.shareRecordlist);
            new StringBuilder("fire on received records, size:").append(recordList.size());
            // Only ItemShareRecord entries become downloads. Each one gets a DownloadTask that
            // writes into externalDir. The task is appended to its sender's list in tasksByUser,
            // which is created on first use, then submitted to the scheduler, and the record is
            // cached by record_id.
            for (ShareRecord sr : recordList) {
                if (sr instanceof ShareRecord.ItemShareRecord) {
                    final ShareRecord.ItemShareRecord itemRecord =
                            (ShareRecord.ItemShareRecord) sr;
                    final DownloadTask newTask =
                            new DownloadTask(sr);
                    newTask.directory = externalDir;
                    final DownloadManager queue = recordQueue;
                    final ShareRecord taskRecord = newTask.record;
                    // tasks are grouped by the sending user
                    List<DownloadTask> userTasks = queue.tasksByUser.get(taskRecord.from);
                    if (userTasks == null) {
                        userTasks = new ArrayList<>();
                        queue.tasksByUser.put(taskRecord.from, userTasks);
                    }
                    userTasks.add(newTask);
                    queue.scheduler.submit(newTask);
                    cachedRecords.put(sr.record_id, itemRecord);
                }
            }
        } else if (message instanceof Message.ContentsNotifyEntity) {
            // ignored
        } else if (message instanceof Message.ContentItemExistEntity) {
            Message.ContentItemExistEntity contentItemExistMsg = (Message.ContentItemExistEntity) message;
            if (contentItemExistMsg == null || contentItemExistMsg.existItem == null) {
                return;
            }
            final ExistItemEntity existRecord = contentItemExistMsg.existItem;
            ShareRecord.ItemShareRecord localRecord = getRecord(existRecord.record_id);
            new StringBuilder("ShareChannel content item exist: ").append(existRecord.record_id);
            // A record we serve that the peer already has is treated as delivered. Progress is
            // pushed to filesize - 1, for example 1000 for a 1001-byte file, and then completion
            // is signalled.
            if (localRecord != null) {
                recordSender.notifyProgress(localRecord, localRecord.filesize - 1);
                recordSender.notifyComplete(localRecord);
            }
        } else if (message instanceof Message.CancelSharedRecordsEntity) {
            // ignored
        } else if (message instanceof Message.CancelSharedItemEntity) {
            Message.CancelSharedItemEntity cancelSharedItemEntity = (Message.CancelSharedItemEntity) message;
            if (cancelSharedItemEntity == null || cancelSharedItemEntity.cancelItem == null) {
                return;
            }
            cancelRecord(cancelSharedItemEntity.cancelItem.record_id);
        } else if (message instanceof Message.ContentItemErrorEntity) {
            Message.ContentItemErrorEntity errorMsg = (Message.ContentItemErrorEntity) message;
            if (errorMsg == null || errorMsg.errorItem == null) {
                return;
            }
            final ErrorItemEntity errorRecord = errorMsg.errorItem;
            ShareRecord.ItemShareRecord localRecord = getRecord(errorRecord.record_id);
            // Errors for ids that neither getRecord nor the download cache knows are dropped.
            if (localRecord == null && findCachedRecord(errorRecord.record_id) == null) {
                return;
            }
            // Both sides can apply to one id: a cached download is cancelled, and a served record
            // has the remote error reported to the FileHandler.
            ShareRecord.ItemShareRecord cachedRecord = findCachedRecord(errorRecord.record_id);
            if (cachedRecord != null) {
                recordQueue.cancelTask(cachedRecord.record_id);
            }
            localRecord = getRecord(errorRecord.record_id);
            if (localRecord != null) {
                recordSender.onRemoteError(localRecord.record_id);
            }
        }
    }

    /**
     * Cancels by id on both sides. The download queue is cancelled when the id was received as an
     * item, and the file sender when getRecord knows the id. An unknown id does nothing.
     */
    public final void cancelRecord(String recordId) {
        ShareRecord.ItemShareRecord cachedRecord = findCachedRecord(recordId);
        if (cachedRecord != null) {
            recordQueue.cancelTask(cachedRecord.record_id);
        }
        ShareRecord.ItemShareRecord localRecord =
                getRecord(recordId);
        if (localRecord != null) {
            recordSender.cancel(localRecord.record_id);
        }
    }

    @Override
    public final ShareRecord.ItemShareRecord getRecord(String recordId) {
        return receivedRecords.get(recordId);
    }

    private ShareRecord.ItemShareRecord findCachedRecord(String recordId) {
        return cachedRecords.get(recordId);
    }

    /**
     * Binding and the accept loop run only when tryStart returns true; stopping calls stop
     * unconditionally.
     */
    private void updateTransfers(boolean start) {
        if (start) {
            if (transferController.tryStart()) {
                transferController.bindSocket();
                transferController.acceptLoop();
            }
        } else {
            transferController.stop();
        }
    }

    @Override
    public final void onPresenceChanged(UserPresenceListener.PresenceState state, Message.UserPresenceEntity userInfo) {
        new StringBuilder("ShareChannel user change: ").append(state);
        if (state == UserPresenceListener.PresenceState.ONLINE) {
            onlinePeers.add(userInfo);
            if (onlinePeers.size() > 1) {
                return;
            }
            if (listener != null) {
                listener.onPresenceChanged(latestOnlinePeer());
            }
        } else if (state == UserPresenceListener.PresenceState.OFFLINE) {
            Iterator<Message.UserPresenceEntity> iter = onlinePeers.iterator();
            while (iter.hasNext()) {
                if (TextUtils.equals(iter.next().identity, userInfo.identity)) {
                    iter.remove();
                }
            }
            if (onlinePeers.isEmpty()) {
                stop();
                if (listener != null) {
                    listener.onDisconnected();
                    return;
                }
            }
        }
    }

    /**
     * Needs started plus at least one of listening or sharing. For example, sharing set with
     * started false reports inactive.
     */
    public final boolean isActive() {
        return (listening.get() || sharing.get())
                && started.get();
    }

    /**
     * Returns the most recently added peer, or null when there is none.
     */
    public final Message.UserPresenceEntity latestOnlinePeer() {
        if (!onlinePeers.isEmpty()) {
            return onlinePeers.get(onlinePeers.size() - 1);
        }
        return null;
    }

    @Override
    public final void onStarted(boolean serveStarted) {
        if (started.compareAndSet(false, true)) {
            recordSender.setRequest(this);
            final StpServer server = transferController;
            final FileHandler handler = recordSender;
            // The FileHandler is registered under its class name, the same key stop removes.
            server.handlers.put(handler.getClass().getName(), handler);
            updateTransfers(true);
        }
        if (listener != null) {
            listener.onStarted(serveStarted);
        }
    }

    @Override
    public final void onPresenceChanged(Message.UserPresenceEntity userInfo) {
        if (listener != null) {
            listener.onPresenceChanged(userInfo);
        }
    }

    @Override
    public final void onConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public final void onDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    public final void stop() {
        // Session teardown detaches the lookup and unregisters the handler. It then cancels and
        // unschedules every queued download, clears all caches and peers, and stops the server.
        if (started.compareAndSet(true, false)) {
            recordSender.setRequest((RequestHandler.RecordLookup) null);
            final StpServer server = transferController;
            final FileHandler handler = recordSender;
            server.handlers.remove(handler.getClass().getName());
            final DownloadManager queue = recordQueue;
            Iterator<List<DownloadTask>> taskIter = queue.tasksByUser.values().iterator();
            while (taskIter.hasNext()) {
                for (DownloadTask task : taskIter.next()) {
                    task.cancel();
                    queue.scheduler.remove(task);
                }
            }
            queue.tasksByUser.clear();
            cachedRecords.clear();
            onlinePeers.clear();
            receivedRecords.clear();
            updateTransfers(false);
        }
        // Listening teardown runs inward: ChannelManager, then its acceptor, then the
        // PipeRegistry, each only when its own flag was set. Offline notices go out on every
        // accepted pipe before closeAll is scheduled.
        if (listening.compareAndSet(true, false)) {
            final ChannelManager manager = channelManager;
            if (manager.started.compareAndSet(true, false)) {
                final MessageAcceptor acceptor = manager.messageAcceptor;
                if (acceptor.running.compareAndSet(true, false)) {
                    acceptor.pipeRegistry.listeners.remove(acceptor);
                    final PipeRegistry registry = acceptor.pipeRegistry;
                    if (registry.running.compareAndSet(true, false)) {
                        registry.stop();
                    }
                    acceptor.pipeRegistry = null;
                    synchronized (acceptor.pipes) {
                        for (Pipe pipe : acceptor.pipes.values()) {
                            MessageAcceptor.sendOffline(pipe);
                        }
                    }
                    ThreadUtil.executeDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            acceptor.closeAll();
                        }
                    }, TimeUnit.MILLISECONDS);
                }
                // Resets outbound connections and ConnectStarter state while still inside the
                // ChannelManager started check.
                manager.connectionManager.resetConnections();
                ConnectStarter.reset();
            }
            // Removes this object from both channels and from presence updates.
            channelManager.removeMessageListener(this);
            ConnectStarter.removeListener(this);
        }
        // Sharing teardown has no registry to stop. It sends offline notices on accepted pipes,
        // resets ConnectStarter, schedules closeAll and resets outbound connections. It leaves
        // channelManager.started as it is.
        if (sharing.compareAndSet(true, false)) {
            final ChannelManager manager = channelManager;
            final MessageAcceptor acceptor = manager.messageAcceptor;
            synchronized (acceptor.pipes) {
                for (Pipe pipe : acceptor.pipes.values()) {
                    MessageAcceptor.sendOffline(pipe);
                }
            }
            ConnectStarter.reset();
            ThreadUtil.executeDelayed(new Runnable() {
                @Override
                public final void run() {
                    acceptor.closeAll();
                }
            }, TimeUnit.MILLISECONDS);
            manager.connectionManager.resetConnections();
            channelManager.removeMessageListener(this);
            ConnectStarter.removeListener(this);
        }
    }
}
