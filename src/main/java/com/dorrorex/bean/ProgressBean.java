package com.dorrorex.bean;

public class ProgressBean extends TransportBean {

    private int cachedHash;
    public TransportBean source;

    /** extra: the error text of a failed task (its code is in sizeKind). */
    public String title, tag, digest, extra;
    public long totalBytes, bytesDone, speed, elapsed;
    public float progress;

    /**
     * retryIndex: resume state (0 a new transfer, else resumed), sent as resumeState.
     * finishFlag: the read mark (history column read_state). errorCount and stepCount: a folder's
     * children that failed and that finished in the current round.
     */
    public int errorCount, retryIndex, finishFlag, doneCount, hasHash;
    public volatile int pendingCount;
    public boolean isPaused, isReady;
    public long startTime, lastUpdateTime;
    public long maxPosition, minPosition, position;
    public int sizeKind, attempts, stepCount, state, priorityLevel;

    /** History columns (RecordDbManager): folder kind, folder of a file. */
    public int folderType, folderId;
    public boolean isVirtualFolder, exists;

    /**
     * Transport state: the page that sent the item (the stats' source), the list order, the
     * offset this run started from, the media id used for thumbnails, an app's package, the
     * share key of the send stat, and who cancelled (1 sender, 2 receiver).
     */
    public int viewType, subCount, countValue;
    public long sortKey, startOffset;
    public String packageName, shareKey;

    /** Cancel mark of a staged entry, copied into cancelled when the entries are taken to send. */
    public final CancelState cancelState = new CancelState();
    public volatile boolean cancelled;

    public static final class CancelState {
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public ProgressBean() {
        this.maxPosition = 0;
        this.minPosition = 0;
        this.retryIndex = 0;
        this.doneCount = 0;
        this.state = 3;
    }

    /**
     * Caches the source's hash at construction, so later edits to the source do not change this
     * bean's identity.
     */
    public ProgressBean(TransportBean bean) {
        this();
        this.source = bean;
        this.cachedHash = bean.getHashCode();
    }

    /**
     * minPosition 0 means unset, so the first nonzero position sets it. For example, positions 0,
     * 5, 3 leave min 3 and max 5.
     */
    public final void updatePosition(final long p) {
        this.position = p;
        if (minPosition == 0) {
            minPosition = p;
        }
        maxPosition = Math.max(maxPosition, p);
        minPosition = Math.min(minPosition, p);
    }

    /**
     * A cached hash of 0 cannot be told apart from unset, so it falls through to the path hash.
     */
    @Override
    public int getHashCode() {
        if (cachedHash != 0) {
            return cachedHash;
        }

        return super.getHashCode();
    }

    public final boolean isFinished() {
        return finishFlag != 0;
    }

    @Override
    public final String getFilePath() {
        // When hasHash is 0, hashId as text is returned in place of the path.
        if (this.hasHash == 0) {
            return String.valueOf(hashId);
        }
        return this.filePath;
    }

    public final boolean isActive() {
        return fileType == 9
                || fileType == 10
                || fileType == 11
                || fileType == 12
                || fileType == 13;
    }

}
