/*
 * Base model for an item that can be selected and sent. It carries display and file data, a tree
 * of children whose check marks are pushed down or rolled up, and a Parcelable form of a subset of
 * its fields. taskId links the item to TransferManager3's queue: refresh derives it, isInTransport
 * and removeFromTransport use it, and subclasses override these and getHashCode to use their own
 * ids.
 */
package com.dorrorex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.FileUtils;

import java.util.List;
import java.util.UUID;

/**
 * Base bean for a selectable, transferable item.
 */
public class TransportBean implements Parcelable, Comparable {
    @Override
    public int compareTo(Object obj) {
        // Returns 1 whenever other is null, other has no nameKey, or either item is visible. Only
        // two hidden items are ordered, by nameKey ignoring case and reversed, so "b" sorts before
        // "a".
        TransportBean other = (TransportBean) obj;
        if (other == null) return 1;
        if (other.nameKey == null) return 1;
        if (this.isVisible) return 1;
        if (other.isVisible) return 1;
        return other.nameKey.compareToIgnoreCase(this.nameKey);
    }

    public static final Creator<TransportBean> CREATOR = new Creator<TransportBean>() {
        @Override
        public TransportBean createFromParcel(Parcel in) {
            return new TransportBean(in);
        }

        @Override
        public TransportBean[] newArray(int size) {
            return new TransportBean[size];
        }
    };

    public String filePath;

    public int hashId;

    public String nameKey;

    public String fileSizeText;

    public long fileSize;
    public boolean isChecked;

    public boolean isEnabled;
    public int sequence;
    public boolean isVisible;
    public int fileType;
    public int rawId;
    public int taskId;

    public long timestamp;

    public String ownerName;
    public int sortOrder;

    public int rowIndex;
    public int colIndex;

    public byte[] thumbnail;
    public int priority;
    public boolean isHidden;

    public int status;
    public boolean isSelected;

    public String salt;
    public double progressRatio;

    public boolean isCategory;
    public String groupKey;

    public int categoryId;
    public long modifyTime;

    public int categoryType;
    public int pageIndex;

    public List<TransportBean> children;

    /**
     * hashId is random for each instance, and a taskId of -1 marks that no task id has been
     * derived yet.
     */
    public TransportBean() {
        this.rawId = -1;
        this.isEnabled = true;
        this.status = 0;
        this.progressRatio = 0;
        this.hashId = UUID.randomUUID().hashCode();
        this.taskId = -1;
    }

    protected TransportBean(Parcel in) {
        this.rawId = -1;
        this.isEnabled = true;
        this.status = 0;
        this.progressRatio = 0;
        this.hashId = UUID.randomUUID().hashCode();
        this.taskId = -1;
        // Reads must follow the exact order of writeToParcel. Fields not written there, such as
        // children and taskId, keep the constructor defaults, so hashId is new after unparceling.
        rawId = in.readInt();
        nameKey = in.readString();
        fileSize = in.readLong();
        fileSizeText = in.readString();
        filePath = in.readString();
        isChecked = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        fileType = in.readInt();
        sequence = in.readInt();
        modifyTime = in.readLong();
        isEnabled = in.readByte() != 0;
        status = in.readInt();
    }

    /**
     * The default identity is the path's hash, so filePath must be set first; a null path throws
     * with the message below.
     */
    public int getHashCode() {
        String path = this.filePath;
        if (path == null) {
            throw new NullPointerException("TransportFileBean filePath can not be null");
        }

        return path.hashCode();
    }

    public final String getDisplaySize() {
        // With a positive modifyTime, the text is the formatted time, a middle dot and the size
        // text; otherwise it is only the size text.
        if (this.modifyTime > 0) {
            return FileUtils.formatDuration(this.modifyTime) + " \u00b7 " + this.fileSizeText;
        }
        return this.fileSizeText;
    }

    /**
     * Copies this item's check mark to every descendant, depth first.
     */
    public final void selectChildren() {
        if (this.children == null || this.children.size() <= 0) {
            return;
        }
        for (TransportBean bean : this.children) {
            bean.isChecked = this.isChecked;
            bean.selectChildren();
        }
    }

    /**
     * Sets this item's mark from its leaves: it is checked only when every leaf beneath it is
     * checked, and a leaf keeps its own mark. The first unchecked direct leaf stops the loop; for
     * example, children [group, unchecked leaf, group] recompute only the first group.
     */
    public final boolean updateChildrenChecked() {
        if (this.children == null || this.children.size() <= 0) {
            return this.isChecked;
        }

        boolean childrenChecked = true;
        for (TransportBean child : this.children) {
            if (child.children != null && child.children.size() > 0) {
                // The child call comes first, so a nested group is recomputed even after an
                // earlier child has made the result false.
                childrenChecked = child.updateChildrenChecked() && childrenChecked;
            } else if (!child.isChecked) {
                childrenChecked = false;
                break;
            }
        }
        this.isChecked = childrenChecked;

        return this.isChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rawId);
        dest.writeString(nameKey);
        dest.writeLong(fileSize);
        dest.writeString(fileSizeText);
        dest.writeString(filePath);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeInt(fileType);
        dest.writeInt(sequence);
        dest.writeLong(modifyTime);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeInt(status);
    }

    public boolean isInTransport() {
        if (this.taskId == -1) {
            return false;
        }

        return TransferManager3.getInstance().containsQueued(this.taskId);
    }

    public void removeFromTransport() {
        TransferManager3.getInstance().removeQueuedTask(this.taskId);
    }

    public void refresh() {
        // Example: fileType 3 with salt "x" gives "3x".hashCode(), and a null salt concatenates as
        // "null".
        this.taskId = (this.fileType + this.salt).hashCode();
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "[" + this.filePath + "] size: " + this.fileSizeText;
    }
}
