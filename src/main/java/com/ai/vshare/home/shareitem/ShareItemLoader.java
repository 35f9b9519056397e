/*
 * Builds the share list from the connection records in RecordDbManager, and every list it delivers
 * contains the team entry. Each DeviceInfo becomes a ShareItem whose detail line comes from that
 * device's first transfer record. A row whose path equals the team constant is relabelled with the
 * team strings and unread count. When no such row exists, one is appended and also written back as
 * a connect record and a transfer record, so later loads find it in the database.
 */
package com.ai.vshare.home.shareitem;

import android.content.Intent;

import com.ai.vshare.VShareApplication;
import com.ai.vshare.home.share.loader.DataLoader;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.StringUtils;

import java.util.ArrayList;

public final class ShareItemLoader implements DataLoader<ShareItem> {
    /**
     * 从数据库加载分享记录
     *
     * @param callback 回调，加载失败也会调用
     */
    @Override
    public final void load(final ResultCallback<ShareItem> callback, final Intent intent) {
        RecordDbManager.getInstance().queryConnects(new RecordDbManager.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public final void onResult(Object data) {
                // The payload is cast without a check. A null payload still yields a list that
                // holds only the team item.
                ArrayList<DeviceInfo> result = (ArrayList<DeviceInfo>) data;
                ArrayList<ShareItem> list = new ArrayList<>();
                if (result != null) {
                    boolean hasTeam = false;
                    for (DeviceInfo deviceInfo : result) {
                        ShareItem info = new ShareItem();
                        info.name = deviceInfo.name;
                        // DeviceInfo values go into the generic slots: avatarIndex into type,
                        // utdid into path, lastSeen into size, isOnline into checked and
                        // androidVer into state.
                        info.type = deviceInfo.avatarIndex;
                        info.path = deviceInfo.utdid;
                        info.size = deviceInfo.lastSeen;
                        info.checked = deviceInfo.isOnline;
                        info.state = deviceInfo.androidVer;
                        // One extra query per device, made inside the result callback, fetches the
                        // first transfer for that utdid to build the detail text.
                        SimpleTransportBean simpleTransportBean = RecordDbManager.getInstance().queryFirstTransferByUtdId(deviceInfo.utdid);
                        if (simpleTransportBean != null) {
                            String typeName;
                            // Type codes map to labels as follows: 0 others, 1 audio, 2 video, 3
                            // txt, 5 photo, 6 app. Any other code, such as 4, gives an empty
                            // label, so the detail becomes a leading space followed by the name.
                            switch (simpleTransportBean.fileType) {
                                case 0:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.others);
                                    break;
                                case 1:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.audio);
                                    break;
                                case 2:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.video);
                                    break;
                                case 3:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.txt);
                                    break;
                                case 5:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.photo);
                                    break;
                                case 6:
                                    typeName = VShareApplication.getContext().getResources().getString(R.string.app);
                                    break;
                                default:
                                    typeName = "";
                            }
                            info.detail = (new StringBuilder()).append(typeName).append(" ").append(simpleTransportBean.nameKey).toString();
                        }
                        list.add(info);
                        // The row is already in the list. Editing the same object in place
                        // replaces the record's name and detail with the team strings.
                        if (StringUtils.contentEquals(info.path, "AllInOneShare_Service")) {
                            hasTeam = true;
                            info.name = AppContext.appContext.getResources().getString(R.string.UC_Share_Team);
                            info.detail = AppContext.appContext.getResources().getString(R.string.UC_Share_Team_tips);
                            // 读取未读反馈数量
                            info.unreadCount = SharePrefs.getInt("feekbackUnreadMsg");
                        }
                    }
                    // The team entry is persisted here, so the next load finds it among the
                    // records and sets hasTeam instead of inserting it again.
                    if (!hasTeam) {
                        ShareItem teamItem = createTeamItem();
                        list.add(teamItem);
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.name = teamItem.name;
                        deviceInfo.avatarIndex = teamItem.type;
                        deviceInfo.utdid = teamItem.path;
                        RecordDbManager.getInstance().insertConnect(deviceInfo);

                        ProgressBean progressBean = new ProgressBean();
                        progressBean.fileType = 8;
                        progressBean.nameKey = AppContext.appContext.getResources().getString(R.string.UC_Share_Team_tips);
                        progressBean.title = teamItem.name;
                        progressBean.timestamp = System.currentTimeMillis();
                        progressBean.digest = teamItem.path;
                        progressBean.hasHash = 0;
                        RecordDbManager.getInstance().addTransfer(progressBean);
                    }
                } else {
                    // 没有记录时也要有团队入口
                    list.add(createTeamItem());
                }
                // onLoaded receives the built list and the intent passed to load, and is called
                // from within the query callback.
                callback.onLoaded(list, intent);
            }

            @Override
            public final void onEmpty() {
                // The empty case is forwarded unchanged, so an empty query produces onEmpty and no
                // team item.
                callback.onEmpty();
            }
        });
    }

    /**
     * Builds the team row with type -1 and the fixed team path, which is the same path that load
     * matches to detect an existing team record.
     */
    public static ShareItem createTeamItem() {
        ShareItem teamItem = new ShareItem();
        teamItem.name = AppContext.appContext.getResources().getString(R.string.UC_Share_Team);
        teamItem.type = -1;
        teamItem.path = "AllInOneShare_Service";
        teamItem.detail = AppContext.appContext.getResources().getString(R.string.UC_Share_Team_tips);
        // 读取未读反馈数量
        teamItem.unreadCount = SharePrefs.getInt("feekbackUnreadMsg");
        return teamItem;
    }

}
