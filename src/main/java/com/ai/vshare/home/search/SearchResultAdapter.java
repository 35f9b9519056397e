/*
 * Shows search results as a single list of category titles and file rows, built from beans grouped
 * by the search activity. The activity first calls addToGroup for each bean, giving each group a
 * title bean at index 0. It then calls flushGroup in priority order to append whole groups to
 * items, and getView renders from that list. Each bind of a file row reads its checked state from
 * the TransferManager3 queue. Toggling a row hands the bean to AppUtils with animation, while
 * opening a row passes this adapter along.
 */
package com.ai.vshare.home.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.contract.ItemListProvider;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter implements ItemListProvider {
    /**
     * Flat render list of title beans and result beans in display order; getItems returns this
     * same list.
     */
    List<TransportBean> items = new ArrayList<>();
    Context context;
    /**
     * Group key placed first after a search; 0 means the files group followed by the folders
     * group.
     */
    int fileType = 0;
    /**
     * Working map from group key to its list (title first); a flushed group is kept as a null
     * value.
     */
    HashMap<Integer, List<TransportBean>> groupedItems = new HashMap<>();
    /**
     * Keyword of the results currently shown, passed to the highlighter when each name is bound.
     */
    String keyword;

    public SearchResultAdapter(Context context, int fileType) {
        this.context = context;
        this.fileType = fileType;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, title and file, matching the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TransportBean item = items.get(position);
        if (isTitleItem(item)) {
            return 0;
        } else {
            return 1;
        }
    }

    // group titles are marked with file type -22
    private static boolean isTitleItem(TransportBean item) {
        return item.fileType == -22;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransportBean item = items.get(position);
        // A null bean renders as an empty plain view instead of failing.
        if (item == null) {
            return new View(context);
        }
        ViewHolder holder = null;
        if (isTitleItem(item)) {
            holder = ViewHolder.get(context, convertView, parent, R.layout.item_title_listview_search);
            holder.setText(R.id.title, item.nameKey);
            // sequence is set by flushGroup to the group's item count without its title, for
            // example "(3)".
            holder.setText(R.id.file_count, "(" + item.sequence + ")");
        } else {
            holder = ViewHolder.get(context, convertView, parent, R.layout.item_listview_search);
            final ImageView iconView = (ImageView) holder.findView(R.id.icon_select);
            final SelectView selectView = (SelectView) holder.findView(R.id.slv_file_select);
            final RelativeLayout checkArea = (RelativeLayout) holder.findView(R.id.check_area);
            TextView nameTv = (TextView) holder.findView(R.id.name_file);
            String name = item.ownerName;
            // Beans under /data/app/ use nameKey instead of ownerName; app beans also get "_" and
            // their versionName appended.
            if (item.filePath.startsWith("/data/app/")) {
                name = item.nameKey;
            }
            if (6 == item.fileType && item instanceof AppBean) {
                name = name + "_" + ((AppBean) item).versionName;
            }

            // The name is shown with the current keyword through SearchHighlighter, so it is
            // re-run on every bind.
            CharSequence sequence = SearchHighlighter.highlight(keyword, name, TransferManager.getInstance().getBufferSize());
            nameTv.setText(sequence);
            TextView desText = (TextView) holder.findView(R.id.kb_file);
            String[] sizeInStr = FileUtils.formatSizeParts(item.fileSize);
            // The size is shown as number and unit joined by a space; a non-zero timestamp adds
            // two spaces and the formatted date.
            String info = sizeInStr[0] + " " + sizeInStr[1];
            if (item.timestamp != 0L) {
                info = info + "  " + StringUtils.formatDate(item.timestamp);
            }
            desText.setText(info);

            final RelativeLayout itemSelectArea = (RelativeLayout) holder.findView(R.id.item_file_select);
            // Types 2, 5 and 6 load a per-item image through FileIconLoader. The others get a
            // fixed drawable tagged with hashId under R.id.image_id, and type 12 uses the unknown
            // icon.
            switch (item.fileType) {
                case 1:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_music));
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 2:
                case 5:
                case 6:
                    FileIconLoader.show(iconView, item, null, false);
                    break;
                case 3:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt));
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 4:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_folder));
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 9:
                    iconView.setImageResource(R.drawable.icon_backup_contacts);
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 10:
                    iconView.setImageResource(R.drawable.icon_call_log);
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 11:
                    iconView.setImageResource(R.drawable.icon_sms);
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                case 13:
                    iconView.setImageResource(R.drawable.icon_phone_clone_settings);
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
                default:
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unknown));
                    iconView.setTag(R.id.image_id, "" + item.hashId);
                    break;
            }
            itemSelectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // folders are toggled, other items are opened
                    if (item.fileType == 4) {
                        item.isChecked = !item.isChecked;
                        selectView.setSelectState(item.isChecked);
                        AppUtils.selectItemWithAnimation((SearchActivity) context, selectView, iconView, item.isChecked, item);
                        // Only a new selection is logged, not a deselection.
                        if (item.isChecked) {
                            WaLog.Builder builder = new WaLog.Builder();
                            builder.logType = "ck";
                            builder.module = "search";
                            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                            builder.ckUrl = "item";
                            builder.size = String.valueOf(item.fileSize);
                            WaLog.Builder paramBuilder = builder.addParam("kltn", "search");
                            paramBuilder.fileType = String.valueOf(item.fileType);
                            WaLog.Builder positionBuilder = paramBuilder.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
                            positionBuilder.page = "search";
                            positionBuilder.send();
                        }
                        return;
                    }
                    SearchActivity activity = (SearchActivity) context;
                    if (item != null) {
                        // Non-folder rows open the item through AppUtils and log a "ck" click with
                        // size, type and file suffix.
                        AppUtils.openItemWithAdapter(activity, item, SearchResultAdapter.this);
                        WaLog.Builder builder = new WaLog.Builder();
                        builder.logType = "ck";
                        builder.module = "search";
                        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                        builder.size = String.valueOf(item.fileSize);
                        builder.page = "search";
                        WaLog.Builder paramBuilder = builder.addParam("kltn", "search");
                        paramBuilder.fileType = String.valueOf(item.fileType);
                        WaLog.Builder positionBuilder = paramBuilder.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
                        positionBuilder.ckUrl = "ck";
                        positionBuilder.send();
                    }
                }
            });

            // sync the selection state with the transfer queue
            item.isChecked = (TransferManager3.getInstance().containsQueued(item.getHashCode()));
            selectView.setSelectState(item.isChecked);

            // 选中按钮的点击事件，细化点击区域的部分
            checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bean and lets AppUtils animate it into or out of the queue; as
                    // with folders, only selections are logged.
                    item.isChecked = !item.isChecked;
                    selectView.setSelectState(item.isChecked);
                    AppUtils.selectItemWithAnimation((SearchActivity) context, selectView, iconView, item.isChecked, item);
                    if (item.isChecked) {
                        WaLog.Builder builder = new WaLog.Builder();
                        builder.logType = "ck";
                        builder.module = "search";
                        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                        builder.ckUrl = "item";
                        builder.size = String.valueOf(item.fileSize);
                        WaLog.Builder paramBuilder = builder.addParam("kltn", "search");
                        paramBuilder.fileType = String.valueOf(item.fileType);
                        WaLog.Builder positionBuilder = paramBuilder.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
                        positionBuilder.page = "search";
                        positionBuilder.send();
                    }
                }
            });

        }
        return holder == null ? new View(context) : holder.itemView;
    }

    /**
     * The first bean for a key creates the list with a title bean (type -22, nameKey and filePath
     * set to the title). For example, three music beans give [title, a, b, c].
     */
    static void addToGroup(HashMap<Integer, List<TransportBean>> groups, TransportBean item, int fileType, String title) {
        if (!groups.containsKey(fileType)) {
            List<TransportBean> list = new ArrayList<>();
            groups.put(fileType, list);
            TransportBean titleBean = new TransportBean();
            titleBean.nameKey = title;
            titleBean.fileType = -22;
            titleBean.filePath = titleBean.nameKey;
            list.add(titleBean);
        }
        groups.get(fileType).add(item);
    }

    /**
     * Appends a group with its title and writes the count into the title's sequence; a four-entry
     * list gives sequence 3. A missing, empty or already-flushed group appends nothing.
     */
    static void flushGroup(HashMap<Integer, List<TransportBean>> groups, List<TransportBean> appendTarget, int fileType) {
        List<TransportBean> group = groups.get(fileType);
        if (group != null && group.size() > 0) {
            group.get(0).sequence = (group.size() - 1);
            appendTarget.addAll(group);
            // The key stays in the map with a null value, so later containsKey checks still pass
            // but the group is not appended twice.
            groups.put(fileType, null);
        }
    }

    @Override
    public List<TransportBean> getItems() {
        return items;
    }
}
