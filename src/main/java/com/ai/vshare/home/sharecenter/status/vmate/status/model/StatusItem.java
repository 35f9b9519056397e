/*
 * Holds one status entry and moves it through two separate encodings. The first is the framework's
 * DataStruct, where serializeTo writes each field at a fixed index from 1 to 21 and parseFrom
 * reads the same indices back. The second is Android's Parcel, where writeToParcel and the Parcel
 * constructor must share one field order. Text fields are ByteStrings that start empty, numbers
 * are ints and flags are booleans. Some fields have getters and setters and the public ones are
 * set directly; the setters named for summary and author store into the author and source fields.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrorex.protocol.ByteString;
import com.uc.base.data.core.BaseDataObject;
import com.uc.base.data.core.DataObject;
import com.uc.base.data.core.DataStruct;

public final class StatusItem extends BaseDataObject implements Parcelable {

    /**
     * Type id registered with the framework; parseFrom stops at the struct with this id and
     * createInstance builds only for it.
     */
    protected final int tag = registerTypeId(-2053811643);
    private ByteString title = new ByteString("");
    private ByteString url = new ByteString("");
    public StatusItem() {
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them, with each boolean stored as one
     * byte where non-zero means true; changing the order on one side without the other shifts
     * every later field.
     */
    public StatusItem(Parcel in) {
        this.title = new ByteString(in.readString());
        this.url = new ByteString(in.readString());
        this.thumb = new ByteString(in.readString());
        this.summary = new ByteString(in.readString());
        this.width = in.readInt();
        this.count = in.readInt();
        this.author = new ByteString(in.readString());
        this.source = new ByteString(in.readString());
        this.favorite = in.readByte() != 0;
        this.cover = new ByteString(in.readString());
        this.visible = in.readByte() != 0;
        this.position = in.readInt();
        this.duration = in.readInt();
        this.date = new ByteString(in.readString());
        this.category = new ByteString(in.readString());
        this.filePath = new ByteString(in.readString());
        this.thumbPath = new ByteString(in.readString());
        this.extra = new ByteString(in.readString());
        this.hidden = in.readByte() != 0;
        this.note = new ByteString(in.readString());
        this.pinned = in.readByte() != 0;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public void setTitle(String str) {
        // A null argument stores an empty ByteString instead of null, so serializeTo still writes
        // the field and writeToParcel can call toString on it.
        title = str == null ? new ByteString("") : ByteString.fromString(str);
    }
    public void setUrl(String str) {
        url = str == null ? new ByteString("") : ByteString.fromString(str);
    }

    /**
     * Returns null only when url itself holds null; otherwise it returns the ByteString as text.
     */
    public String getUrl() {
        return url == null ? null : url.toString();
    }

    public void setSummary(String str) {
        // Stores into author, not summary, and getSummary reads the same field, so the pair agrees
        // while the public summary field stays separate.
        author = str == null ? new ByteString("") : ByteString.fromString(str);
    }

    public String getSummary() {
        return author == null ? null : author.toString();
    }

    public void setAuthor(String str) {
        // Stores into source, and getAuthor reads it back from there.
        source = str == null ? new ByteString("") : ByteString.fromString(str);
    }

    public String getAuthor() {
        return source == null ? null : source.toString();
    }

    public void setCover(String str) {
        cover = str == null ? new ByteString("") : ByteString.fromString(str);
    }

    public String getDate() {
        return date == null ? null : date.toString();
    }

    public String getCategory() {
        return category == null ? null : category.toString();
    }

    public String getFilePath() {
        return filePath == null ? null : filePath.toString();
    }

    public String getThumbPath() {
        return thumbPath == null ? null : thumbPath.toString();
    }

    /**
     * These fields are declared after the methods, but their initializers still run before any
     * constructor body, so the Parcel constructor's assignments replace the empty defaults.
     */
    public ByteString thumb = new ByteString("");
    public ByteString summary = new ByteString("");
    /**
     * The int fields default to 0 and the booleans to false until they are set or parsed.
     */
    public int width;
    public int count;
    private ByteString author = new ByteString("");
    private ByteString source = new ByteString("");
    public boolean favorite;
    public ByteString cover = new ByteString("");
    public boolean visible;
    public int position;
    public int duration;
    public ByteString date = new ByteString("");
    public ByteString category = new ByteString("");
    public ByteString filePath = new ByteString("");
    public ByteString thumbPath = new ByteString("");
    public ByteString extra = new ByteString("");
    public boolean hidden;
    public ByteString note = new ByteString("");
    public boolean pinned;

    @Override
    public DataStruct createStruct() {
        return new DataStruct("", tag);
    }

    @Override
    public boolean serializeTo(DataStruct struct) {
        // ByteString fields that are null are left out, while ints and booleans are always
        // written; the indices must stay in step with parseFrom.
        if (title != null)
            struct.setByteString(1, "", title);
        if (url != null)
            struct.setByteString(2, "", url);
        if (thumb != null)
            struct.setByteString(3, "", thumb);
        if (summary != null)
            struct.setByteString(4, "", summary);
        struct.setInt(5, "", width);
        struct.setInt(6, "", count);
        if (author != null)
            struct.setByteString(7, "", author);
        if (source != null)
            struct.setByteString(8, "", source);
        struct.setBoolean(9, "", favorite);
        if (cover != null)
            struct.setByteString(10, "", cover);
        struct.setBoolean(11, "", visible);
        struct.setInt(12, "", position);
        struct.setInt(13, "", duration);
        if (date != null)
            struct.setByteString(14, "", date);
        if (category != null)
            struct.setByteString(15, "", category);
        if (filePath != null)
            struct.setByteString(16, "", filePath);
        if (thumbPath != null)
            struct.setByteString(17, "", thumbPath);
        if (extra != null)
            struct.setByteString(18, "", extra);
        struct.setBoolean(19, "", hidden);
        if (note != null)
            struct.setByteString(20, "", note);
        struct.setBoolean(21, "", pinned);
        return true;
    }

    @Override
    public boolean parseFrom(DataStruct struct) {
        // A null struct counts as success and leaves every field unchanged.
        if (struct == null)
            return true;
        // Walk the chain until the struct with this type id is found
        if (struct.typeId > tag) {
            // Later structs are searched only when the first id is greater than tag; reaching the
            // end of the chain returns false and leaves the fields untouched.
            do {
                struct = struct.next;
                if (struct == null)
                    return false;
            }
            while (struct.typeId != tag);
        }
        // Every field is overwritten from the same index serializeTo used; for example, a value
        // set through setSummary goes out at index 7 and comes back into author.
        title = struct.getByteString(1);
        url = struct.getByteString(2);
        thumb = struct.getByteString(3);
        summary = struct.getByteString(4);
        width = struct.getInt(5);
        count = struct.getInt(6);
        author = struct.getByteString(7);
        source = struct.getByteString(8);
        favorite = struct.getBoolean(9);
        cover = struct.getByteString(10);
        visible = struct.getBoolean(11);
        position = struct.getInt(12);
        duration = struct.getInt(13);
        date = struct.getByteString(14);
        category = struct.getByteString(15);
        filePath = struct.getByteString(16);
        thumbPath = struct.getByteString(17);
        extra = struct.getByteString(18);
        hidden = struct.getBoolean(19);
        note = struct.getByteString(20);
        pinned = struct.getBoolean(21);
        return true;
    }

    @Override
    public DataObject createInstance(int type) {
        // Any other type id or kind gets null.
        if (getTypeKind(type) == 1 && type == tag)
            return new StatusItem();
        return null;
    }

    public void incrementCount() {
        // There is no upper bound; at Integer.MAX_VALUE the next call wraps count to
        // Integer.MIN_VALUE.
        count++;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every ByteString field must be non-null here, because each has toString called on it.
        dest.writeString(this.title.toString());
        dest.writeString(this.url.toString());
        dest.writeString(this.thumb.toString());
        dest.writeString(this.summary.toString());
        dest.writeInt(this.width);
        dest.writeInt(this.count);
        dest.writeString(this.author.toString());
        dest.writeString(this.source.toString());
        // Booleans are written as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor reads back as non-zero.
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.cover.toString());
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeInt(this.position);
        dest.writeInt(this.duration);
        dest.writeString(this.date.toString());
        dest.writeString(this.category.toString());
        dest.writeString(this.filePath.toString());
        dest.writeString(this.thumbPath.toString());
        dest.writeString(this.extra.toString());
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        dest.writeString(this.note.toString());
        dest.writeByte((byte) (this.pinned ? 1 : 0));
    }

    /**
     * Android uses this to rebuild items from a Parcel: createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<StatusItem> CREATOR = new Creator<StatusItem>() {

        @Override
        public StatusItem createFromParcel(Parcel in) {
            return new StatusItem(in);
        }

        @Override
        public StatusItem[] newArray(int size) {
            return new StatusItem[size];
        }
    };


}
