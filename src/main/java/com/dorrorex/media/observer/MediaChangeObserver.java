package com.dorrorex.media.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.dorrorex.filesource.SourceListener;
import com.dorrorex.file2.TaskExecutor;

/**
 *  多媒体观察者
 */
public final class MediaChangeObserver extends ContentObserver {

    public Context context;

    /**
     * Must be set before changes can be reported. While it is null, every notification is dropped.
     */
    public SourceListener target;

    private ImageWatcher imageWatcher;
    private VideoWatcher videoWatcher;
    private AudioWatcher audioWatcher;
    private FileWatcher fileWatcher;


    public MediaChangeObserver(Context context) {
        // With a null handler, onChange runs on the thread that delivers the notification. The
        // work is therefore posted to TaskExecutor.
        super(null);
        this.context = context;
        // Each watcher constructor sets its static table URI and records its newest row. The
        // routing below depends on both.
        imageWatcher = new ImageWatcher(context);
        videoWatcher = new VideoWatcher(context);
        audioWatcher = new AudioWatcher(context);
        fileWatcher = new FileWatcher(context);
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The older callback carries no URI, so all four watchers are checked.
        onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, final Uri uri) {
        new StringBuilder("uri is ").append(uri);
        if (target == null) {
            return;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                if (uri != null) {
                    String path = uri.toString();
                    // The bare media root names no table, so nothing is queried.
                    if (path.equals("content://media/")) {
                        return;
                    }
                    // Matching is by substring, so an item URI such as .../images/media/42 matches
                    // its table. Tables are checked in the order image, video, audio. Anything
                    // else goes to the file watcher.
                    if (ImageWatcher.imageUri != null && path.contains(ImageWatcher.imageUri.toString())) {
                        new StringBuilder("image process it ").append(path).
                                append(" image uri is ").append(ImageWatcher.imageUri.toString());
                        imageWatcher.reportChange(target);
                    } else if (VideoWatcher.videoUri != null && path.contains(VideoWatcher.videoUri.toString())) {
                        new StringBuilder("video process it ").append(path)
                                .append(" video uri is ").append(VideoWatcher.videoUri.toString());
                        videoWatcher.reportChange(target);
                    } else if (AudioWatcher.audioUri != null && path.contains(AudioWatcher.audioUri.toString())) {
                        new StringBuilder("audio process it ").append(path)
                                .append(" audio uri is ").append(AudioWatcher.audioUri.toString());
                        audioWatcher.reportChange(target);
                    } else {
                        fileWatcher.reportChange(target);
                    }
                } else {
                    // With no URI the changed table is unknown. Each watcher reports only if its
                    // own newest row changed.
                    imageWatcher.reportChange(target);
                    videoWatcher.reportChange(target);
                    audioWatcher.reportChange(target);
                    fileWatcher.reportChange(target);
                }
            }
        });
    }

}
