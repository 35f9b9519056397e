/*
 * Groups transport items of one type and keeps their combined byte size, reading any zero size
 * from the file on disk. create copies the given list into a copy-on-write list and then sums it.
 */
package com.dorrorex.junkclean.group;

import com.dorrorex.bean.TransportBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JunkGroup {
    public List<TransportBean> items;
    public boolean checked = true;
    /**
     * Stays -1 until computeTotalSize runs with a non-null list, and create always runs it.
     */
    public long totalSize = -1;
    public int type;

    public static JunkGroup create(int i, List<TransportBean> list) {
        JunkGroup group = new JunkGroup();
        group.type = i;
        group.items = new CopyOnWriteArrayList(list);
        group.computeTotalSize();
        return group;
    }

    public final void computeTotalSize() {
        List<TransportBean> list = this.items;
        if (list != null) {
            long j = 0;
            for (TransportBean transportBean : list) {
                // A zero size is read from disk, and File.length returns 0 for a missing file, so
                // such an item adds nothing. For example, items of 0 (a 300-byte file) and 200
                // give 500.
                if (transportBean.fileSize == 0 && transportBean.filePath != null) {
                    transportBean.fileSize = new File(transportBean.filePath).length();
                }
                j += transportBean.fileSize;
            }
            this.totalSize = j;
        }
    }
}
