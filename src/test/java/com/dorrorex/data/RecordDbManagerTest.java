package com.dorrorex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Transfer history: sent and received items recorded, queried by peer and type, one done, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecordDbManagerTest {

    /** Waits until the manager's thread has run everything posted so far. */
    private static void drain(RecordDbManager manager) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        manager.handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** As the transport fills a task: hasHash 1 on the send side, 0 on the receive side. */
    private static ProgressBean task(int id, String name, boolean sent, String peer) {
        ProgressBean bean = new ProgressBean();
        bean.hashId = id;
        bean.nameKey = name;
        bean.filePath = "/sdcard/AllInOneShare/" + name;
        bean.fileType = 2;
        bean.fileSize = 4096;
        bean.modifyTime = 61_000;
        bean.hasHash = sent ? 1 : 0;
        bean.digest = peer;
        bean.state = 2;
        bean.sizeKind = 0;
        return bean;
    }

    @Test
    public void recordsQueriesMarksDoneAndDeletes() throws Exception {
        AppContext.appContext = RuntimeEnvironment.getApplication();
        RecordDbManager manager = RecordDbManager.getInstance();
        ProgressBean sent = task(11, "clip.mp4", true, "peer-a");
        ProgressBean received = task(22, "song.mp3", false, "peer-a");
        ProgressBean other = task(33, "doc.pdf", false, "peer-b");
        for (ProgressBean bean : new ProgressBean[]{sent, received, other}) {
            manager.addTransfer(bean);
            manager.insertRecord(bean);
        }
        drain(manager);

        ArrayList<SimpleTransportBean> fromA = manager.queryTransfersByUtdId("peer-a");
        assertEquals(2, fromA.size());
        ArrayList<ProgressBean> sentHistory = manager.queryHistoryByType(1);
        assertEquals(1, sentHistory.size());
        assertEquals("clip.mp4", sentHistory.get(0).nameKey);
        assertEquals("peer-a", sentHistory.get(0).digest);
        assertEquals(61_000, sentHistory.get(0).modifyTime);
        assertEquals(2, manager.queryHistoryByType(0).size());

        sent.state = 0;
        sent.sizeKind = 0;
        manager.addTransfer(sent);
        received.state = 1;
        received.sizeKind = 208;
        manager.addTransfer(received);
        drain(manager);
        assertEquals(0, manager.queryTransferById(11).state);
        assertEquals(3, manager.queryAllTransfers().size());

        ProgressBean folder = task(44, "Camera", true, "peer-b");
        folder.fileType = 4;
        folder.fileSize = 1000;
        folder.bytesDone = 250;
        folder.sequence = 4;
        folder.doneCount = 1;
        manager.addTransfer(folder);
        drain(manager);
        SimpleTransportBean readFolder = null;
        for (SimpleTransportBean bean : manager.queryTransfersByUtdId("peer-b")) {
            if (bean.hashId == 44) {
                readFolder = bean;
            }
        }
        assertEquals(0.25f, readFolder.progress, 0.001f);
        assertEquals(1, readFolder.doneCount);
        assertEquals(4, readFolder.sequence);

        manager.deleteTransferById(22);
        manager.deleteRecordById(22);
        drain(manager);
        assertEquals(1, manager.queryTransfersByUtdId("peer-a").size());
        assertNull(manager.queryTransferById(22));
        assertEquals(1, manager.queryHistoryByType(0).size());
        assertEquals("doc.pdf", manager.queryHistoryByType(0).get(0).nameKey);
    }

    @Test
    public void aFolderFileSavedAgainKeepsItsNewState() throws Exception {
        AppContext.appContext = RuntimeEnvironment.getApplication();
        RecordDbManager manager = RecordDbManager.getInstance();
        ProgressBean file = task(55, "a.jpg", false, "peer-c");
        file.folderId = 50;
        manager.addFolderFile(file);
        drain(manager);
        file.state = 0;
        manager.addFolderFile(file);
        drain(manager);
        ArrayList<SimpleTransportBean> files = manager.queryFilesByFolderId(50);
        assertEquals(1, files.size());
        assertEquals(0, files.get(0).state);
    }
}
