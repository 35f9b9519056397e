/*
 * Inline popup list of selectable transfer items grouped under header rows. setData marks every
 * bean checked, sorts the beans into groups keyed by type, puts a synthetic header (fileType -22)
 * first in each group, and flattens the groups in the fixed order 9, 1, 2, 5, 6, 0. Each header's
 * sequence holds its group's checked count. The select-all toggle and per-row clicks change
 * isChecked and those counts, refresh the adapter and tell selectListener. dismiss runs the
 * callback, hides the view and turns off the status-bar tint.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.util.FileIconLoader;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseSelectPopuWindow extends LinearLayout implements VisibilityListener {

    FileAdapter adapter;
    protected List<ProgressBean> items = new ArrayList<>();
    /**
     * True when everything is selected, so the next bottom-bar click clears all; the label then
     * reads empty_all.
     */
    private boolean allSelectPending = true;
    VisibilityListener selectListener;

    /**
     * Group key to group list; element 0 of each list is always the header row created by
     * addToGroup.
     */
    HashMap<Integer,List<ProgressBean>> itemsByType = new HashMap<>();
    /**
     * Number of real items per group (list size minus the header), used to restore header counts
     * on select-all.
     */
    private HashMap<Integer,Integer> typeCounts = new HashMap<>();
    private Context context;
    private LinearLayout bottomBar;
    private MaxHeightListView listView;
    private FrameLayout outsideArea;
    private TextView selectAllText;
    private ResultCallback dismissCallback;

    public BaseSelectPopuWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View baseView = inflater.inflate(R.layout.popuwindo_selec_file, this, true);

        listView = (MaxHeightListView) baseView.findViewById(R.id.lv_select_file);
        // Caps the list at 65% of the screen height.
        listView.setListViewHeight((int) (CommonUtils.getScreenHeight() * 0.65));

        bottomBar = (LinearLayout) baseView.findViewById(R.id.delect_select_file);
        outsideArea = (FrameLayout) baseView.findViewById(R.id.out_pop);

        selectAllText = (TextView) baseView.findViewById(R.id.tv_unselect_all);
        outsideArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramAnonymousView) {
                dismiss();
            }
        });
        bottomBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramAnonymousView) {


                // Toggles between clearing all and selecting all; both branches keep the label and
                // allSelectPending in step.
                if (allSelectPending) {
                    allSelectPending = false;
                    selectAllText.setText(R.string.select_all);
                    deselectAllItems();
                } else {
                    resetSelectAll();
                    selectAllItems();
                }
            }

        });
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Package-private so BaseSelectView can reset the toggle when it opens the popup.
     */
    final void resetSelectAll() {
        allSelectPending = true;
        selectAllText.setText(R.string.empty_all);
    }

    /**
     * items also holds the header beans, so they get isChecked too, but header rows never read it;
     * each header's count goes back to its full group size.
     */
    protected final void selectAllItems() {

        for (ProgressBean bean : items){
            bean.isChecked = true;
        }
        for (Integer key: itemsByType.keySet()) {
            List<ProgressBean> beans = itemsByType.get(key);
            if (beans != null && beans.size() > 0){
                beans.get(0).sequence = typeCounts.get(key);
            }
        }
        adapter.notifyDataSetChanged();
        notifySelectChanged();
    }

    protected final void deselectAllItems() {

        for (ProgressBean bean : items){
            bean.isChecked = false;
        }
        for (Integer key: itemsByType.keySet()) {
            List<ProgressBean> beans = itemsByType.get(key);
            if (beans != null && beans.size() > 0){
                beans.get(0).sequence = 0;
            }
        }
        adapter.notifyDataSetChanged();
        notifySelectChanged();
    }

    /**
     * Replaces the whole list; every passed bean is set checked, which matches resetSelectAll and
     * the header counts set by appendGroup.
     */
    public void setData(List<ProgressBean> progressBeans){
        resetSelectAll();
        items.clear();
        itemsByType.clear();
        typeCounts.clear();
        for (ProgressBean b : progressBeans){
            b.isChecked = true;
            // For type 4 this may rewrite the bean's categoryId before grouping.
            groupByType(itemsByType, b, b.fileType);
        }

        HashMap<Integer, List<ProgressBean>> map = itemsByType;
        // A raw list, so ProgressBean groups can be added through appendGroup's
        // List<TransportBean> parameter; ProgressBean must be assignable to TransportBean for
        // addAll to compile.
        List transportBeans = new ArrayList<>();
        // Groups are added in this fixed order; keys not listed here cannot occur, because
        // groupByType only produces these six.
        if (map.containsKey(9)){
            appendGroup(map, transportBeans, 9);
        }
        if (map.containsKey(1)){
            appendGroup(map, transportBeans, 1);
        }
        if (map.containsKey(2)){
            appendGroup(map, transportBeans, 2);
        }
        if (map.containsKey(5)){
            appendGroup(map, transportBeans, 5);
        }
        if (map.containsKey(6)){
            appendGroup(map, transportBeans, 6);
        }
        if (map.containsKey(0)){
            appendGroup(map, transportBeans, 0);
        }
        items = transportBeans;

        adapter.notifyDataSetChanged();
    }

    /**
     * Requires the group to exist with its header at index 0. Example: three music beans form a
     * list of four, so the header's sequence and typeCounts both become 3.
     */
    private void appendGroup(HashMap<Integer, List<ProgressBean>> map, List<TransportBean> transportBeans, int contactType) {
        List<ProgressBean> beans = map.get(contactType);
        // First record count
        beans.get(0).sequence = beans.size() - 1;
        transportBeans.addAll(beans);
        typeCounts.put(contactType, beans.size() - 1);
    }

    /**
     * Types 9 to 13 share group 9, type 4 is regrouped by categoryId, and any unlisted type goes
     * to group 0.
     */
    private void groupByType(HashMap<Integer, List<ProgressBean>> all, ProgressBean bean, int type){
        switch (type){
            case 1:{
                addToGroup(all, bean, 1, context.getString(R.string.tab_name_music));
                break;
            }
            case 2:{
                addToGroup(all, bean, 2, context.getString(R.string.tab_name_video));
                break;
            }
            case 5:{
                addToGroup(all, bean, 5, context.getString(R.string.tab_name_photos));
                break;
            }
            case 6:{
                addToGroup(all, bean, 6, context.getString(R.string.tab_name_app));
                break;
            }
            case 4:{
                groupByCategory(all, bean);
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:{
                addToGroup(all, bean, 9, context.getString(R.string.phone));
                break;
            }
            default:{
                addToGroup(all, bean, 0, context.getString(R.string.other));
                break;
            }
        }
    }

    private void groupByCategory(HashMap<Integer, List<ProgressBean>> map, ProgressBean bean) {
        // Rewriting categoryId 4 to 0 stops the recursion: without it, a type-4 bean with
        // categoryId 4 would call groupByType with type 4 again and again.
        if (bean.categoryId == 4){
            bean.categoryId = 0;
        }
        groupByType(map, bean, bean.categoryId);
    }

    /**
     * The header is created when a group receives its first bean; its label is kept in nameKey,
     * and filePath is set to the same text.
     */
    private static void addToGroup(HashMap<Integer, List<ProgressBean>> map, ProgressBean bean, int groupType, String name){
        if (!map.containsKey(groupType)){
            List<ProgressBean> beans = new ArrayList<ProgressBean>();
            map.put(groupType, beans);
            // Add Title to the front
            ProgressBean groupHeader = new ProgressBean();
            groupHeader.nameKey = name;
            groupHeader.fileType = -22;
            groupHeader.filePath = groupHeader.nameKey;
            beans.add(groupHeader);
        }
        // Add bean
        List<ProgressBean> beans = map.get(groupType);
        beans.add(bean);
    }

    public void setDissmissCallback(ResultCallback dissmissCallback) {
        this.dismissCallback = dissmissCallback;
    }

    /**
     * The callback runs before the view is hidden and the status-bar tint is reset.
     */
    public final void dismiss() {
        if (dismissCallback != null) {
            dismissCallback.onResult(null);
        }
        this.setVisibility(GONE);
        CommonUtils.setStatusBarTint(BaseActivity.getCurrentActivity(), false);
    }
    /**
     * Gives the same group keys that groupByType uses, so a row click finds the header of the
     * group the bean was placed in. Example: type 4 with categoryId 2 returns 2; with categoryId 4
     * the id becomes 0 and 0 is returned.
     */
    static int getCategoryKey(TransportBean bean, int type) {
        switch (type) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {
                return 9;
            }

            case 1: {
                return 1;
            }
            case 2:
                return 2;
            case 5: {
                return 5;
            }
            case 6: {
                return 6;
            }
            case 4:{
                if (bean.categoryId == 4){
                    bean.categoryId = 0;
                }
                type = bean.categoryId;
                return getCategoryKey(bean, type);
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Always passes false; the listener is used here only as a signal that the selection changed.
     */
    private void notifySelectChanged(){
        if (selectListener != null){
            selectListener.onVisibilityChanged(false);
        }
    }

    public void setSelectListener(VisibilityListener selectListener) {
        this.selectListener = selectListener;
    }

    protected final class FileAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // Three view types are declared, though getItemViewType returns only 0 for headers and
            // 2 for file rows.
            return 3;
        }

        @Override
        public final int getItemViewType(int position) {
            if (isTitleItem(items.get(position))) {
                return 0;
            }
            return 2;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final TransportBean item = items.get(position);
            if (item == null){
                // Null entries are shown as an empty view instead of failing.
                return new View(context);
            }
            if (isTitleItem(item)){
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_title_tv_file_select);
                holder.setText(R.id.title, item.nameKey);
                // The header shows its group's current checked count, which select-all and row
                // clicks keep up to date.
                holder.setText(R.id.file_count, String.valueOf(item.sequence));
            }else {
                holder = ViewHolder.get(context, convertView, parent, R.layout.item_lv_file_select);
                final ImageView icon = (ImageView) holder.findView(R.id.icon_select);
                final SelectView selectView = (SelectView) holder.findView(R.id.slv_file_select);
                TextView fileName = (TextView) holder.findView(R.id.name_file);
                fileName.setText(item.nameKey);
                TextView textView = (TextView) holder.findView(R.id.kb_file);
                String[] formatted = FileUtils.formatSizeParts(item.fileSize);
                // Joins the two parts returned by formatSizeParts with a space.
                String fileSizeStr = (new StringBuilder()).append(formatted[0]).append(" ").append(formatted[1]).toString();
                textView.setText(fileSizeStr);
                RelativeLayout itemView = (RelativeLayout) holder.findView(R.id.item_file_select);
                // Types 2, 5 and 6 get their icon through FileIconLoader; every other type uses a
                // fixed drawable, with ic_unknown as the fallback.
                switch (item.fileType) {
                    case 1:
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_music));
                        break;
                    case 2:
                    case 5:
                    case 6:
                        FileIconLoader.show(icon, item, null, false);
                        break;
                    case 3:
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_txt));
                        break;
                    case 4:
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_folder));
                        break;
                    case 9:
                        icon.setImageResource(R.drawable.icon_backup_contacts);
                        break;
                    case 10:
                        icon.setImageResource(R.drawable.icon_call_log);
                        break;
                    case 11:
                        icon.setImageResource(R.drawable.icon_sms);
                        break;
                    case 13:
                        icon.setImageResource(R.drawable.icon_phone_clone_settings);
                        break;
                    default:
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unknown));
                        break;
                }
                selectView.setSelectState(item.isChecked);
                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View paramAnonymousView) {
                        // A row click changes its header's count by one and refreshes the whole
                        // list so the header number redraws; it does not touch the select-all
                        // toggle.
                        item.isChecked = !item.isChecked;
                        selectView.setSelectState(item.isChecked);
                        if (item.isChecked) {
                            List<ProgressBean> items = itemsByType.get(getCategoryKey(item, item.fileType));
                            if (items != null && items.size() > 0){
                                items.get(0).sequence++;
                            }
                            adapter.notifyDataSetChanged();
                            if (selectListener != null){
                                selectListener.onVisibilityChanged(false);
                            }
                        } else {
                            List<ProgressBean> items = itemsByType.get(getCategoryKey(item, item.fileType));
                            if (items != null && items.size() > 0){
                                items.get(0).sequence--;
                            }
                            adapter.notifyDataSetChanged();
                            if (selectListener != null){
                                selectListener.onVisibilityChanged(false);
                            }
                        }
                    }

                });

            }

            if (holder != null){
                return holder.itemView;
            }
            return new View(context);
        }

        private boolean isTitleItem(TransportBean bean) {
            // -22 is the marker that addToGroup gives header beans.
            return bean.fileType == -22;
        }
    }
}
