package com.dorrorex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dorrorex.protocol.bean.FileGroupResponse;
import com.dorrorex.protocol.bean.FileItem;
import com.dorrorex.protocol.bean.StatusInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PC-share messages: a file list written as the web client reads it, and read back. */
@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {

    private static FileItem item(String name, long size, boolean hasSub) {
        FileItem item = new FileItem();
        item.type = "6";
        item.name = name;
        item.path = "/sdcard/Download/" + name;
        item.lsize = size;
        item.fileCount = 3;
        item.hasSub = hasSub;
        return item;
    }

    @Test
    public void fileListWithQuoteAndBackslashRoundTrips() throws Exception {
        FileGroupResponse response = new FileGroupResponse();
        response.state = new StatusInfo();
        response.state.code = "0";
        response.state.msg = "ok";
        response.type = "doc";
        String odd = "say \"hi\" \\ back.txt";
        response.files.add(item(odd, 1L << 33, true));
        response.files.add(item("plain.txt", 12, false));

        String text = response.toString();
        JSONObject json = new JSONObject(text);
        assertEquals(odd, json.getJSONArray("files").getJSONObject(0).getString("name"));
        assertEquals("0", json.getJSONObject("state").getString("code"));

        FileGroupResponse read = new FileGroupResponse();
        assertTrue(read.parseFromString(text));
        assertEquals("ok", read.state.msg);
        assertEquals("doc", read.type);
        assertEquals(2, read.files.size());
        FileItem first = read.files.get(0);
        assertEquals(odd, first.name);
        assertEquals("/sdcard/Download/" + odd, first.path);
        assertEquals(1L << 33, first.lsize);
        assertEquals(3, first.fileCount);
        assertTrue(first.hasSub);
        assertEquals(false, read.files.get(1).hasSub);
        assertEquals("plain.txt", read.files.get(1).name);
    }
}
