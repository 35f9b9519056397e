/*
 * Builds one statistics event per call and queues its key/value map for the stat receiver. Each
 * method fills a StatEvent.Builder with a fixed type (stored under ev_ct), a module (mod) and an
 * action. It then adds the caller's arguments, unchanged, under short keys and calls build, which
 * puts the map on the pending list. Null or empty arguments, and a module or action left unset,
 * are simply absent from the map.
 */
package com.dorrorex.stat;

import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

/**
 * Statistical functions for internal use.
 * Empty parameter values are left out of the event.
 */
public final class StatLogger {

    /**
     * Entry event, with the channel code of the local name as host.
     * @param entry Entrance of the peer end.
     */
    public static void logEntry(String entry) {
        // host is the code for the local name from TransferManager. An unlisted or empty name
        // gives "-1", which is non-empty and so is kept. No module or action is set.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "entry";
        builder.addParam("host", StatCodes.channelCode(TransferManager.getInstance().getLocalName()))
                .addParam("entry", entry).build();
        StatReceiver.getInstance();
    }

    /**
     * Counts the display of a page.
     * @param page page code
     */
    public static void logPageShow(String page) {
        // The page code goes under page and the action is show; no module is set.
        StatEvent.Builder pageBuilder = new StatEvent.Builder();
        pageBuilder.type = "p_show";
        pageBuilder.action = "show";
        pageBuilder.addParam("page", page);
        // For page "21", and only while AppContext.appContext is set, the event is built inside
        // the RecordDbManager callback, so it is queued from there instead of here.
        if ("21".equals(page) && AppContext.appContext != null) {
            // page 21 also reports the friend count
            RecordDbManager.getInstance().queryConnects(new RecordDbManager.Callback() {
                @Override
                public final void onResult(Object result) {
                    // The result is cast to ArrayList, and its size becomes friend; three entries
                    // give friend="3".
                    ArrayList list = (ArrayList) result;
                    pageBuilder.addParam("friend", String.valueOf(list.size()));
                    pageBuilder.build();
                    StatReceiver.getInstance();
                }

                @Override
                public final void onEmpty() {
                    // An empty result still queues the event, with friend set to "0".
                    pageBuilder.addParam("friend", "0");
                    pageBuilder.build();
                    StatReceiver.getInstance();
                }
            });
        } else {
            // Any other page, or page 21 while AppContext.appContext is null, is built at once
            // with no friend key.
            pageBuilder.build();
            StatReceiver.getInstance();
        }
    }

    /**
     * Click on a button of a page.
     * @param host     Peer client
     * @param page     The page the button belongs to
     * @param function The clicked button
     */
    public static void logFuncInfil(String host, String page, String function) {
        // Uses func_infil as both type and module. Host "1", page "3" and function "share" give
        // {ev_ct=func_infil, mod=func_infil, action=click, host=1, page=3, func=share}.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "func_infil";
        builder.module = "func_infil";
        builder.action = "click";
        builder.addParam("host", host)
                .addParam("page", page)
                .addParam("func", function).build();
        StatReceiver.getInstance();
    }

    /**
     * Start creating a hotspot
     */
    public static void logApStart(String page, String tab) {
        // The create_ap events share type con_mgr and module create_ap and differ only by action:
        // start, fail, cancel or b_conn. logApStart("3", "") yields {ev_ct=con_mgr, mod=create_ap,
        // action=start, page=3}, with the empty tab left out.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "create_ap";
        builder.action = "start";
        builder.addParam("page", page)
                .addParam("tab", tab).build();
        StatReceiver.getInstance();
    }

    /**
     * Hotspot creation failed
     */
    public static void logApFail(String page, String tab, String sTime) {
        // sTime goes under s_time exactly as given; no unit conversion happens here.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "create_ap";
        builder.action = "fail";
        builder.addParam("page", page).addParam("tab", tab)
                .addParam("s_time", sTime)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Hotspot creation cancelled
     */
    public static void logApCancel(String apOk, String cTime) {
        // Carries only ap_ok and c_time, with no page or tab.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "create_ap";
        builder.action = "cancel";
        builder.addParam("ap_ok", apOk).addParam("c_time", cTime)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * After the ap is created, the other party connects.
     */
    public static void logApBConn(String cId, String wTime) {
        // Keys are c_id and w_time. An empty cId leaves only the three fixed keys plus w_time.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "create_ap";
        builder.action = "b_conn";
        builder.addParam("c_id", cId).addParam("w_time", wTime)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Scan of a QR code to initiate the connection.
     */
    public static void logScanQr(String entry, String qrType) {
        // No action is assigned, so this map has no action key, unlike the other con_mgr events.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "scan_qr";
        builder.addParam("entry", entry).addParam("qr_type", qrType)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Start connecting to a hotspot
     */
    public static void logHotspotStart(String source, String cId, String hasF, String tCh) {
        // Module conn_ht with action start, carrying the four values under source, c_id, has_f and
        // t_ch.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "conn_ht";
        builder.action = "start";
        builder.addParam("source", source).addParam("c_id", cId)
                .addParam("has_f", hasF).addParam("t_ch", tCh)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Socket connection established
     */
    public static void logSocketOk(String sTime, String cId, String hasF, String connId, String tCh) {
        // sTime is the first parameter but goes under s_time. Key order does not matter, since the
        // map is a HashMap.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "con_mgr";
        builder.module = "conn_sock";
        builder.action = "ok";
        builder.addParam("c_id", cId).addParam("has_f", hasF)
                .addParam("s_time", sTime).addParam("conn_id", connId)
                .addParam("t_ch", tCh).build();
        StatReceiver.getInstance();
    }

    /**
     * Start sending files
     */
    public static void logSendStart(String source, String cId, String fileType, String size, String suffix, String num, String inFolder, String connId, String tCh) {
        // Send and receive events share nine keys: source, c_id, filet (fileType), size, suf
        // (suffix), num, infolder, conn_id and t_ch.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "send";
        builder.action = "start";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("t_ch", tCh)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Send ok
     */
    public static void logSendOk(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId, String mRate, String sRate, String speed, String tCh) {
        // Adds m_rate, s_rate and speed to the start keys, all as strings already formatted by the
        // caller.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "send";
        builder.action = "ok";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("m_rate", mRate)
                .addParam("s_rate", sRate).addParam("speed", speed)
                .addParam("t_ch", tCh).build();
        StatReceiver.getInstance();
    }

    /**
     * Send failed
     *
     * @param error    Error report
     */
    public static void logSendFail(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId,  String error, String tCh) {
        // Adds error to the start keys. An empty error drops that key, so the event still says
        // fail but carries no reason.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "send";
        builder.action = "fail";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("error", error)
                .addParam("t_ch", tCh).build();
        StatReceiver.getInstance();
    }

    /**
     * Sending cancelled
     */
    public static void logSendCancel(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId) {
        // Sends the base file keys only, without t_ch.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "send";
        builder.action = "cancel";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).build();
        StatReceiver.getInstance();
    }

    /**
     * Start receiving files
     */
    public static void logReceiveStart(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId, String tCh) {
        // Receive events match the send ones key for key; only the module changes, from send to
        // receive.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "receive";
        builder.action = "start";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("t_ch", tCh)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Receive ok
     *
     *@see #logSendOk(String, String, String, String, String, String, String, String, String, String, String, String)
     */
    public static void logReceiveOk(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId, String mRate, String sRate, String speed, String tCh) {
        // Same keys as logSendOk, including m_rate, s_rate and speed.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "receive";
        builder.action = "ok";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("m_rate", mRate).addParam("s_rate", sRate).addParam("speed", speed)
                .addParam("t_ch", tCh).build();
        StatReceiver.getInstance();
    }

    /**
     * Receive failed
     *
     * @param error    Error report
     */
    public static void logReceiveFail(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId, String error, String tCh) {
        // An empty error leaves the error key out, as in logSendFail.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "receive";
        builder.action = "fail";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).addParam("error", error)
                .addParam("t_ch", tCh).build();
        StatReceiver.getInstance();
    }

    /**
     * Receiving cancelled
     */
    public static void logReceiveCancel(String source, String cId, String fileType, String size, String suffix
            , String num, String inFolder, String connId) {
        // Like logSendCancel, this has no t_ch key.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_trans";
        builder.module = "receive";
        builder.action = "cancel";
        builder.addParam("source", source).addParam("c_id", cId).addParam("filet", fileType).addParam("size", size).addParam("suf", suffix)
                .addParam("num", num).addParam("infolder", inFolder)
                .addParam("conn_id", connId).build();
        StatReceiver.getInstance();
    }

    /**
     * Invite through ap
     */
    public static void logInvite() {
        // No params, so the map holds only ev_ct=invite, mod=ap and action=ap_start.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "invite";
        builder.module = "ap";
        builder.action = "ap_start";
        builder.build();
        StatReceiver.getInstance();
    }

    /**
     * Click on the Edit button
     */
    public static void logFileEdit(String page, String tab) {
        // f_mgr events use f_mgr as both type and module and differ only by action.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_mgr";
        builder.module = "f_mgr";
        builder.action = "edit";
        builder.addParam("page", page).addParam("tab", tab)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Delete files
     */
    public static void logFileDelete(String page, String fileType, String deleteC, String deleteF) {
        // delete_c and delete_f carry the caller's strings unchanged.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_mgr";
        builder.module = "f_mgr";
        builder.action = "delete";
        builder.addParam("page", page).addParam("filet", fileType)
                .addParam("delete_c", deleteC).addParam("delete_f", deleteF)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Consume a file from the file manager
     */
    public static void logFileConsume(String page, String conn, String tab, String fileType, String conT) {
        // The action is consum, with keys page, conn, tab, filet and con_t.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "f_mgr";
        builder.module = "f_mgr";
        builder.action = "consum";
        builder.addParam("page", page).addParam("conn", conn).addParam("tab", tab).addParam("filet", fileType).addParam("con_t", conT)
                .build();
        StatReceiver.getInstance();
    }

    /**
     * Connect the desktop client successfully
     *
     */
    public static void logConnectPc() {
        // Like logInvite, only the three fixed keys are sent: ev_ct=c_pc, mod=connect,
        // action=conn_s.
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "c_pc";
        builder.module = "connect";
        builder.action = "conn_s";
        builder.build();
        StatReceiver.getInstance();
    }

}
