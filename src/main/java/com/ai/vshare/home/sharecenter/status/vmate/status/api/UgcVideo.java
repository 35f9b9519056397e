/*
 * Serializable model of one feed video: public fields for display, playback and reporting, plus
 * uploader details and counters that are private and can only be set through the full constructor.
 * The no-argument constructor leaves everything at defaults for field-by-field filling, with
 * quality and resolution as empty strings and rank at -1. toString prints most of the
 * constructor-set fields, including the private ones, and none of the fields declared after
 * commentNum.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.api;

import java.io.Serializable;
import java.util.List;

public final class UgcVideo implements Serializable {

    public String    id;
    public String    title;
    public String    viewNum;
    public String    shareNum;
    public String    channel;
    /**
     * The private fields have no getters or setters in this class, so the full constructor is the
     * only way to set them and toString the only place they are read.
     */
    private String    uploaderName;
    public String    uploaderUid;
    private String    uploaderUtdid;
    private String    uploaderPoster;
    public String    shareUrl;
    public String    shareMsg;
    public String    poster;
    public String    url;
    private String    serverSign;
    public boolean   isAd;
    public int       posterWidth;
    public int       posterHeight;
    public String    uploadTime;
    private int       followFlag;
    private String    commentNum;

    public String    duration;
    public int       width;
    public int       height;
    public String    category;
    public String    source;
    public int       status;
    public String    format;
    public String    quality   = "";
    public String    resolution = "";
    public String    location;
    public String    thumbnail;
    /**
     * Starts at -1 under both constructors, since neither sets it.
     */
    public int       rank      = -1;

    public List<Tag> tags;
    public String cover;
    public boolean hasLiked;

    public UgcVideo() {
    }

    /**
     * Sets the twenty identity, uploader and poster fields; the playback fields from duration
     * onward stay at their defaults.
     */
    public UgcVideo(String id, String title, String viewNum, String shareNum, String channel,
                    String uploaderName, String uploaderUid, String uploaderUtdid,
                    String uploaderPoster, String shareUrl, String shareMsg, String poster,
                    String url, String serverSign, boolean isAd, int posterWidth, int posterHeight,
                    String uploadTime, int followFlag, String commentNum) {
        this.id = id;
        this.title = title;
        this.viewNum = viewNum;
        this.shareNum = shareNum;
        this.channel = channel;
        this.uploaderName = uploaderName;
        this.uploaderUid = uploaderUid;
        this.uploaderUtdid = uploaderUtdid;
        this.uploaderPoster = uploaderPoster;
        this.shareUrl = shareUrl;
        this.shareMsg = shareMsg;
        this.poster = poster;
        this.url = url;
        this.serverSign = serverSign;
        this.isAd = isAd;
        this.posterWidth = posterWidth;
        this.posterHeight = posterHeight;
        this.uploadTime = uploadTime;
        this.followFlag = followFlag;
        this.commentNum = commentNum;
    }

    @Override
    public String toString() {
        // Uses m-prefixed labels rather than the field names, and quotes the int poster sizes like
        // strings.
        return "UGCVideo{" +
                "mId='" + id + '\'' +
                ", mTitle='" + title + '\'' +
                ", mViewNum='" + viewNum + '\'' +
                ", mShareNum='" + shareNum + '\'' +
                ", mUploaderName='" + uploaderName + '\'' +
                ", mUploaderUid='" + uploaderUid + '\'' +
                ", mUploaderUtdid='" + uploaderUtdid + '\'' +
                ", mUploaderPoster='" + uploaderPoster + '\'' +
                ", mShareUrl='" + shareUrl + '\'' +
                ", mShareMsg='" + shareMsg + '\'' +
                ", mPoster='" + poster + '\'' +
                ", mUrl='" + url + '\'' +
                ", mS='" + serverSign + '\'' +
                ", mPosterWidth='" + posterWidth + '\'' +
                ", mPosterHeight='" + posterHeight + '\'' +
                ", mUploadTime='" + uploadTime + '\'' +
                ", mFollowFlag=" + followFlag +
                ", mCommentNum='" + commentNum + '\'' +
                '}';
    }

    /**
     * A key/value label attached to a video through the tags list.
     */
    public static final class Tag implements Serializable {
        public String value;
        public String key;
    }
}
