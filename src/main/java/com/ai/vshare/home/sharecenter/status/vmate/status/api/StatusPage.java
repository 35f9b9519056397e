/*
 * Serializable value object for one page of the video feed: cursor and page position, total count,
 * the videos, and request metadata.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.api;

import java.io.Serializable;
import java.util.List;

public final class StatusPage implements Serializable {

    public String          cursor;
    public int             page;

    public int             total;
    public List<UgcVideo>  videos;
    /**
     * Starts as an empty string rather than null.
     */
    public String          requestId = "";
    public String          errorMsg;

    public double          score;

    public StatusPage() {
    }
}
