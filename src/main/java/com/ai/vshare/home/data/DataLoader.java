/*
 * Builds the transfer list for one peer and hands it to a LoadListener, choosing between stored
 * records and in-memory transfer tasks. The background path of load reads the stored records for
 * peerId and deletes those in state 5 from storage. When the connected peer is peerId, it merges
 * the remaining records into the TransferManager3 task maps and reports the live send and receive
 * lists; otherwise it reports the remaining records. The worker path reports stored records unless
 * live is set or peerId is the connected peer. Every reported list passes through prepareItems and
 * is sorted by ascending timestamp, and each load holds the DataLoader class lock.
 */
package com.ai.vshare.home.data;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.ai.vshare.executor.ExecutorProvider;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class DataLoader {
    /**
     * Identity of the peer whose transfers are loaded; it is compared with the connected peer's
     * utdid and with each task's digest.
     */
    private String peerId;
    /**
     * Receives results on the loading thread, not the main thread; when null, the success paths
     * skip preparing, sorting and reporting.
     */
    private LoadListener listener;

    DataLoader(LoadListener listener, String peerId) {
        this.peerId = peerId;
        this.listener = listener;
    }

    /**
     * runInbackground selects the ExecutorProvider path, which cleans deleted records and reports
     * failures; otherwise the work is posted through ThreadPools.postToWork. live matters only on
     * that second path, where true forces the in-memory task lists even when this peer is not
     * connected.
     */
    final void load(final boolean runInbackground, final boolean live) {
        if (runInbackground) {
            ExecutorProvider.getExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    // Class-level lock, so loads from all DataLoader instances run one at a time
                    // and never interleave record deletion or task-map merging.
                    synchronized (DataLoader.class) {
                        try {
                            ArrayList<SimpleTransportBean> list = RecordDbManager.getInstance().queryTransfersByUtdId(peerId);
                            List<ProgressBean> resultList = new ArrayList<>();
                            for (SimpleTransportBean progressBean : list) {
                                // 状态 5 表示已删除
                                if (progressBean.state == 5) {
                                    resultList.add(progressBean);
                                    //删除该数据库中该条已删除的数据
                                    RecordDbManager.getInstance().deleteTransferById(progressBean.hashId);
                                }
                            }
                            // Removal waits until the loop ends, since changing list during the
                            // for-each would throw ConcurrentModificationException; removeAll
                            // drops every element equal to a collected one.
                            if (resultList.size() > 0) {
                                list.removeAll(resultList);
                            }


                            ArrayList<ProgressBean> resultList2;
                            //如果连接到的对等设备的id是目标里的id，查找内存里有没有传送中的数据
                            if (TransferManager.getInstance().connected && TransferManager.getInstance().connectedPeer.utdid.equals(peerId)) {
                                // getTaskMap(true) takes items with hasHash 1 and
                                // getTaskMap(false) those with hasHash 0, matching prepareItems,
                                // where hasHash 1 is looked up among send tasks. Items with any
                                // other hasHash value are not merged.
                                Map<Integer, ProgressBean> map = TransferManager3.getInstance().getTaskMap(true);
                                Map<Integer, ProgressBean> map2 = TransferManager3.getInstance().getTaskMap(false);

                                //把重复项的修改时间同步
                                int size = list.size();
                                for (int i = 0; i < size; i++) {
                                    ProgressBean item = list.get(i);
                                    // A stored item missing from its map is added; when the map
                                    // already holds that hashId, the live object stays and only
                                    // takes the stored timestamp, so sorting places it where the
                                    // record does.
                                    if (item.hasHash == 0) {
                                        if (!map2.containsKey(item.hashId)) {
                                            map2.put(item.hashId, item);
                                        } else {
                                            map2.get(item.hashId).timestamp = item.timestamp;
                                        }

                                    } else if (item.hasHash == 1) {
                                        if (!map.containsKey(item.hashId)) {
                                            map.put(item.hashId, item);
                                        } else {
                                            map.get(item.hashId).timestamp = item.timestamp;
                                        }

                                    }
                                }
                                // The reported list is rebuilt from the send and receive task
                                // lists, then stripped of state-5 items and of tasks whose digest
                                // is not peerId.
                                resultList2 = new ArrayList<>();
                                resultList2.addAll(TransferManager3.getInstance().getSendTaskList());
                                resultList2.addAll(TransferManager3.getInstance().getReceiveTaskList());
                                removeDeleted(resultList2);
                                removeOtherSession(resultList2);
                                if (listener != null) {
                                    prepareItems(resultList2);
                                    // Ascending by timestamp; for example timestamps 30, 10, 20
                                    // come out 10, 20, 30. Collections.sort is stable, so equal
                                    // timestamps keep their relative order.
                                    Collections.sort(resultList2, new Comparator() {
                                        @Override
                                        public int compare(Object first, Object second) {
                                            ProgressBean transfer1 = (ProgressBean) first;
                                            ProgressBean transfer2 = (ProgressBean) second;
                                            if (transfer1.timestamp < transfer2.timestamp) {
                                                return -1;
                                            } else if (transfer1.timestamp > transfer2.timestamp) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    listener.onListLoaded(resultList2);
                                }
                                // Returning here skips the stored-records report below, so the
                                // listener gets one list per load.
                                return;
                            }
                            resultList2 = new ArrayList<ProgressBean>();
                            resultList2.addAll(list);
                            if (listener != null) {
                                prepareItems(resultList2);
                                Collections.sort(resultList2, new Comparator() {
                                    @Override
                                    public int compare(Object first, Object second) {
                                        ProgressBean transfer1 = (ProgressBean) first;
                                        ProgressBean transfer2 = (ProgressBean) second;
                                        if (transfer1.timestamp < transfer2.timestamp) {
                                            return -1;
                                        } else if (transfer1.timestamp > transfer2.timestamp) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                listener.onListLoaded(resultList2);
                            }
                        } catch (Exception e) {
                            // Any exception from the queries, merging, preparation or sorting ends
                            // here, and no list is reported.
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                        }
                    }

                }
            });
        } else {
            ThreadPools.postToWork(new Runnable() {
                @Override
                public final void run() {
                    synchronized (DataLoader.class) {

                        // Stored records are used only when live is false and this peer is not the
                        // connected one. On this path state-5 records are neither deleted from
                        // storage nor filtered out.
                        if (!live && (!TransferManager.getInstance().connected || !TransferManager.getInstance().connectedPeer.utdid.equals(peerId))){
                            ArrayList<SimpleTransportBean> list = RecordDbManager.getInstance().queryTransfersByUtdId(peerId);
                            ArrayList<ProgressBean> resultList = new ArrayList<ProgressBean>();
                            resultList.addAll(list);
                            if (listener != null) {
                                prepareItems(resultList);

                                Collections.sort(resultList, new Comparator() {
                                    @Override
                                    public int compare(Object first, Object second) {
                                        ProgressBean transfer1 = (ProgressBean) first;
                                        ProgressBean transfer2 = (ProgressBean) second;
                                        if (transfer1.timestamp < transfer2.timestamp) {
                                            return -1;
                                        } else if (transfer1.timestamp > transfer2.timestamp) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                listener.onListLoaded(resultList);
                            }
                        } else {
                            ArrayList<ProgressBean> resultList;
                            resultList = new ArrayList<ProgressBean>();
                            // Live or connected: the in-memory send and receive tasks are filtered
                            // by session only; no stored records are merged and removeDeleted is
                            // not applied here.
                            resultList.addAll(TransferManager3.getInstance().getSendTaskList());
                            resultList.addAll(TransferManager3.getInstance().getReceiveTaskList());
                            removeOtherSession(resultList);
                            if (listener != null) {
                                prepareItems(resultList);
                                // 数据进行排序
                                Collections.sort(resultList, new Comparator() {
                                    @Override
                                    public int compare(Object first, Object second) {
                                        ProgressBean transfer1 = (ProgressBean) first;
                                        ProgressBean transfer2 = (ProgressBean) second;
                                        if (transfer1.timestamp < transfer2.timestamp) {
                                            return -1;
                                        } else if (transfer1.timestamp > transfer2.timestamp) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                listener.onListLoaded(resultList);
                            }
                        }

                    }
                }
            });
        }

    }

    /**
     * 准备一些补充的数据，图片类型的需要获取宽高比数据，所有类型数据都需要获取文件名数据
     *
     * @param progressBeanArrayList 在这个列表中
     */
    private static void prepareItems(ArrayList<ProgressBean> progressBeanArrayList) {
        // Each item is changed in place, so the caller's list holds the added ratio and name
        // afterwards.
        if (progressBeanArrayList.size() == 0) {
            return;
        }
        for (int i = 0; i < progressBeanArrayList.size(); i++) {
            ProgressBean item = progressBeanArrayList.get(i);
            // 类型 5 为图片
            if (item.fileType == 5) {
                // A ratio of 0.0 marks one not yet computed, so bounds are decoded only for items
                // without a ratio.
                if (item.progressRatio == 0.0) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels;
                    // for example a 4000x3000 file gives 4000/3000, about 1.333.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.filePath, options);
                    item.progressRatio = options.outWidth * 1.0f / options.outHeight;
                    // The ratio is copied onto the matching live task, a send task when hasHash is
                    // 1 and a receive task otherwise, and the item is passed to
                    // RecordDbManager.addTransfer.
                    ProgressBean progressBean;
                    if (item.hasHash == 1) {//发送
                        progressBean = TransferManager3.getInstance().getSendTask(item.hashId);
                    } else {//接收
                        progressBean = TransferManager3.getInstance().getReceiveTask(item.hashId);
                    }
                    if (progressBean != null)
                        progressBean.progressRatio = item.progressRatio;
                    RecordDbManager.getInstance().addTransfer(item);
                }

                if (item.fileType == 5) {
                    try {
                        // EXIF rotation by 90 or 270 degrees swaps the displayed width and height,
                        // so a ratio above 1.0 is inverted: 1.333 becomes 0.75. The > 1.0 guard
                        // keeps an already inverted ratio from flipping back on a later pass. If
                        // reading EXIF throws IOException, the ratio stays as decoded.
                        ExifInterface exifInterface = new ExifInterface(item.filePath);
                        int type = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        if (item.progressRatio > 1.0 && (type == ExifInterface.ORIENTATION_ROTATE_90
                                || type == ExifInterface.ORIENTATION_ROTATE_270)) {
                            item.progressRatio = 1.0 / item.progressRatio;
                        }
                    } catch (IOException ignore) {
                    }
                }
            }
            // Every type, images included, gets ownerName (the file name) from its path.
            item.ownerName = FileUtils.getFileName(item.filePath);
        }
    }

    /**
     * Drops items in state 5, collecting them first and calling removeAll afterwards so the list
     * is not modified during iteration.
     */
    private static void removeDeleted(ArrayList<ProgressBean> items) {
        List<ProgressBean> resultList;
        resultList = new ArrayList<>();
        for (ProgressBean progressBean : items) {
            if (progressBean.state == 5) {
                resultList.add(progressBean);
            }
        }
        if (resultList.size() > 0) items.removeAll(resultList);
    }

    /**
     * Keeps only items whose digest equals peerId; items with a null or different digest are
     * removed. For example, with peerId "A", digests "A", "B" and null leave just the "A" item.
     */
    private void removeOtherSession(ArrayList<ProgressBean> items) {
        List<ProgressBean> resultList = new ArrayList<>();
        for (ProgressBean progressBean : items) {
            if (progressBean.digest != null && peerId.equals(progressBean.digest)) {
                continue;
            }
            resultList.add(progressBean);
        }
        if (resultList.size() > 0) items.removeAll(resultList);
    }

    /**
     * Both callbacks run on the loading thread, and HomePresenter posts them to the main thread
     * before touching views. onLoadFailed is called only from the background path.
     */
    interface LoadListener {
        void onListLoaded(ArrayList<ProgressBean> progressBeans);

        void onLoadFailed();
    }
}
