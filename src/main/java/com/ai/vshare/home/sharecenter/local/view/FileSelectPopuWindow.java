/*
 * Shows a skinned overlay that lists the files queued in TransferManager3, grouped under header
 * rows, and lets the user toggle single files or the whole list. getSelectedFile rebuilds the
 * grouped list from the manager's unfinished tasks, the owner assigns the result to items, and
 * FileAdapter draws header rows and file rows from it. Each header row is a TransportBean with
 * fileType -22 whose sequence field holds the count shown beside the group title, and every toggle
 * keeps that count in step. The manager holds the real selection: rows re-read their checked state
 * from it, and onVisibilityChanged uses it to switch the toggle text between select all and empty
 * all.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.skin.SkinResources.SkinHolder;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ResultCallback;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择文件的PopupWindow
 */
public class FileSelectPopuWindow extends LinearLayout implements VisibilityListener {
	private Context context;
	private ListView listView;
	private LinearLayout selectContainer;
	private FrameLayout outPop;
	private List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();
	private TextView unselectAllText;
	/**
	 * Flat list of header and file rows in display order. The owner replaces it wholesale with the
	 * result of getSelectedFile before the overlay is shown.
	 */
	List<TransportBean> items = new ArrayList<TransportBean>();
	private int type = 0;
	/**
	 * True while the toggle shows "empty all", so the next tap on selectContainer clears the
	 * selection. False means the next tap selects everything.
	 */
	private boolean allCleared = true;

	/**
	 * Private. The two-argument constructor used by layout inflation delegates here with a default
	 * style attribute of 0.
	 */
	private FileSelectPopuWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.popuwindo_selec_file_u4, this, true);

		listView = (ListView) v.findViewById(R.id.lv_select_file);
		selectContainer = (LinearLayout) v.findViewById(R.id.file_select_container);
		outPop = (FrameLayout) v.findViewById(R.id.out_pop);
		unselectAllText = (TextView) v.findViewById(R.id.tv_unselect_all);

		// Tapping the area outside the panel closes the overlay.
		outPop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		selectContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When everything is selected, clear the manager's state and zero every header
				// count. Otherwise queue every non-header row and restore the full counts.
				if (allCleared) {
					// 全不选
					showSelectAllText();
					TransferManager3.getInstance().resetState();
					for (Integer type : groups.keySet()) {
						List<TransportBean> files = groups.get(type);
						if (files != null && files.size() > 0) {
							TransportBean header = files.get(0);
							// The header is always the first entry of its group list, so zeroing
							// it makes the title count read 0.
							header.sequence = 0;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// 全选
					showEmptyAllText();
					List<TransportBean> selectedFiles = new ArrayList<TransportBean>();
					for (TransportBean item : items) {
						if (item.fileType != -22) {
							selectedFiles.add(item);
						}
					}
					// Header counts come back from groupCounts, which getSelectedFile filled,
					// rather than being counted again.
					syncGroupCounts();

					TransferManager3.getInstance().addFileEntries(selectedFiles, false);
					adapter.notifyDataSetChanged();
				}
			}
		});

		adapter = new FileAdapter();
		listView.setAdapter(adapter);

		// mutate() gives this view its own drawable state, so recoloring it does not change other
		// views that share the same background resource.
		GradientDrawable drawable = (GradientDrawable) findViewById(R.id.container).getBackground();
		drawable.mutate();
		drawable.setColor(SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background));
		unselectAllText.setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
		((TextView) findViewById(R.id.file_select_title)).setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
		int color3 = SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background_gray);
		selectContainer.setBackgroundDrawable(CommonUtils.createRoundRectDrawable(CommonUtils.dpToPx(33), color3));
		findViewById(R.id.bottom_line).setBackgroundColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray10));
	}

	public FileSelectPopuWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 弹框关闭的回调
	private ResultCallback dismissCallback;

	public void setDissmissCallback(ResultCallback dissmissCallback) {
		this.dismissCallback = dissmissCallback;
	}

	/**
	 * Package-visible so the owning FileSelectView can refresh the list after it replaces items.
	 */
	FileAdapter adapter;

	/** 全部已选中时, 按钮文字显示为清空全部 */
	final void showEmptyAllText() {
		allCleared = true;
		unselectAllText.setText(AppContext.appContext.getResources().getString(R.string.empty_all));
	}

	private void showSelectAllText() {
		allCleared = false;
		unselectAllText.setText(AppContext.appContext.getResources().getString(R.string.select_all));
	}

	/**
	 * Keyed by group id (0, 1, 2, 5, 6 or 9). Each value list starts with its header row, followed
	 * by the files in that group.
	 */
	HashMap<Integer, List<TransportBean>> groups = new HashMap<Integer, List<TransportBean>>();
	/** 各个分组的文件个数, 全选时用于恢复分组标题的计数 */
	private HashMap<Integer, Integer> groupCounts = new HashMap<Integer, Integer>();

	/** 执行全选时, sequence number 代表分组的个数 */
	private void syncGroupCounts() {
		// Every key in groups came through addGroup in getSelectedFile, so groupCounts has a count
		// for each one. For example, a video group built with 3 files gets its header set back to
		// 3.
		for (Integer type : groups.keySet()) {
			List<TransportBean> files = groups.get(type);
			if (files != null && files.size() > 0) {
				TransportBean header = files.get(0);
				header.sequence = groupCounts.get(type);
			}
		}
	}

	/**
	 * Adapter over items. Rows with fileType -22 use the title layout and show the group name with
	 * the header's sequence as a count. All other rows use the file layout with an icon, name,
	 * size and selection circle.
	 */
	final class FileAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			TransportBean item = items.get(position);
			// Headers report view type 0 and file rows type 2, so ListView only hands back a
			// recycled view of the matching layout.
			if (isTitleItem(item)) {
				return 0;
			} else {
				return 2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		private boolean isTitleItem(TransportBean item) {
			return item.fileType == -22;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TransportBean item = items.get(position);
			// A null entry is drawn as an empty placeholder view.
			if (item == null) {
				return new View(context);
			}
			ViewHolder holder = null;
			if (isTitleItem(item)) {
				holder = ViewHolder.get(context, convertView, parent, R.layout.item_title_tv_file_select);
				holder.setText(R.id.title, item.nameKey);
				holder.setText(R.id.file_count, String.valueOf(item.sequence));
				int bgColor = SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray10);
				View v = holder.findView(R.id.file_count);
				v.setBackgroundDrawable(CommonUtils.createRoundRectDrawable(CommonUtils.dpToPx(7.5f), bgColor));
				((TextView) holder.findView(R.id.title)).setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray50));
				((TextView) holder.findView(R.id.file_count)).setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
			} else {
				holder = ViewHolder.get(context, convertView, parent, R.layout.item_lv_file_select);
				ImageView iconSelect = (ImageView) holder.findView(R.id.icon_select);
				final SelectView circleView = (SelectView) holder.findView(R.id.slv_file_select);

				TextView nameFile = ((TextView) holder.findView(R.id.name_file));
				nameFile.setText(item.nameKey);
				TextView kb = (TextView) holder.findView(R.id.kb_file);
				// The first two parts returned by formatSizeParts are joined with a space for
				// display.
				String[] results = FileUtils.formatSizeParts(item.fileSize);

				kb.setText(results[0] + " " + results[1]);
				RelativeLayout layout = (RelativeLayout) holder.findView(R.id.item_file_select);
				FileIconLoader.show(iconSelect, item, null, false);
				// The checked flag is worked out again from the manager on every bind. A row
				// therefore shows changes made by select all or clear, not just its own last tap.
				item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
				circleView.setSelectState(item.isChecked);
				// A tap flips the row, adds or removes the file in the manager, and moves the
				// group header's count by one. For example, selecting a second photo takes the
				// photo header from 1 to 2.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean ischeck = item.isChecked;
						item.isChecked = !ischeck;
						circleView.setSelectState(item.isChecked);
						if (item.isChecked) {
							TransferManager3.getInstance().addFileEntry(item);
							// resolveGroup maps the file type with the same rules classifyFile
							// used to build groups, so the header found here is the one drawn
							// above this row.
							List<TransportBean> files = groups.get(resolveGroup(item, item.fileType));
							if (files != null && files.size() > 0) {
								TransportBean header = files.get(0);
								header.sequence = header.sequence + 1;
							}
							adapter.notifyDataSetChanged();
						} else {
							TransferManager3.getInstance().removeFileEntry(item);
							List<TransportBean> files = groups.get(resolveGroup(item, item.fileType));
							if (files != null && files.size() > 0) {
								TransportBean header = files.get(0);
								header.sequence = header.sequence - 1;
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
				// The click background is set only when the row view has none yet, so a recycled
				// row keeps its existing drawable.
				if (holder.itemView.getBackground() == null) {
					holder.itemView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
				}
				((TextView) holder.findView(R.id.name_file)).setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_darkgray));
				((TextView) holder.findView(R.id.kb_file)).setTextColor(SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray25));
			}
			if (holder != null) {
				return holder.itemView;
			} else {
				return new View(context);
			}
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Hides the overlay, notifies the visibility listeners and the dismiss callback, then stops
	 * receiving manager updates. FileSelectView registers it again each time it opens the overlay.
	 */
	public final void dismiss() {
		this.setVisibility(View.GONE);
		for (VisibilityListener listener : listeners) {
			listener.onVisibilityChanged(true);
		}
		if (dismissCallback != null) {
			dismissCallback.onResult(null);
		}
		TransferManager3.getInstance().removeConnectionListener(this);
	}

	/** find which group key this file type belongs to */
	private static int resolveGroup(TransportBean item, int type) {
		// Type 4 loops instead of recursing: the category is taken as the type and matched again,
		// so fileType 4 with categoryId 10 resolves to group 9. A category of 4 is first rewritten
		// to 0 on the item itself, which makes the second pass return.
		while (true) {
			switch (type) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 4:
				// type 4 is resolved through the category; a category of 4 falls back to 0
				if (item.categoryId == 4) {
					item.categoryId = 0;
				}
				type = item.categoryId;
				continue;
			case 5:
				return 5;
			case 6:
				return 6;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return 9;
			default:
				return 0;
			}
		}
	}

	@Override
	public final void onVisibilityChanged(boolean isVisible) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// An empty list, or one holding only headers, counts as fully selected and shows "empty
		// all".
		boolean isAllSelect = true;
		for (TransportBean item : items) {
			if (item.fileType != -22) {
				if (!TransferManager3.getInstance().containsQueued(item.getHashCode())) {
					isAllSelect = false;
					break;
				}
			}
		}
		if (isAllSelect) {
			showEmptyAllText();
		} else {
			showSelectAllText();
		}
	}

	private void addByType(HashMap<Integer, List<TransportBean>> map, TransportBean item) {
		// classify by category instead; a category of 4 falls back to 0
		if (item.categoryId == 4) {
			item.categoryId = 0;
		}
		// Reached for fileType 4: grouping falls back to the category. A category of 4 is
		// rewritten to 0 on the item, so classifyFile cannot send it back here.
		int type = item.categoryId;
		classifyFile(map, item, type);
	}

	// group keys: 1 music, 2 video, 5 photos, 6 apps, 9 phone data, 0 other
	private void classifyFile(HashMap<Integer, List<TransportBean>> map, TransportBean item, int type) {
		// Group keys and header titles are chosen here. Types 9 to 13 share group 9, and any
		// unlisted type lands in group 0.
		switch (type) {
		case 1: {
			addFileToGroup(map, item, 1, AppContext.appContext.getResources().getString(R.string.swof_tab_name_music));
		}
			break;
		case 2: {
			addFileToGroup(map, item, 2, AppContext.appContext.getResources().getString(R.string.swof_tab_name_video));
		}
			break;
		case 4:
			addByType(map, item);
			break;
		case 5: {
			addFileToGroup(map, item, 5, AppContext.appContext.getResources().getString(R.string.swof_tab_name_phontos));
		}
			break;
		case 6: {
			addFileToGroup(map, item, 6, AppContext.appContext.getResources().getString(R.string.swof_tab_name_app));
		}
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13: {
			addFileToGroup(map, item, 9, AppContext.appContext.getResources().getString(R.string.perm_name_phone));
		}
			break;
		default:
			addFileToGroup(map, item, 0, AppContext.appContext.getResources().getString(R.string.other));
		}
	}

	List getSelectedFile() {
		// Rebuilds groups and groupCounts from the manager's unfinished tasks and returns them
		// flattened in the order 9, 1, 2, 5, 6, 0. Groups with no files have no key, so no empty
		// header appears.
		groups.clear();
		groupCounts.clear();

		List<ProgressBean> fileEntries = TransferManager3.getInstance().getUnfinishedTasks();
		for (TransportBean item : fileEntries) {
			classifyFile(groups, item, item.fileType);
		}

		List<TransportBean> allFiles = new ArrayList<TransportBean>();
		HashMap<Integer, List<TransportBean>> map = groups;
		if (map.containsKey(9)) {
			addGroup(map, allFiles, 9);
		}
		if (map.containsKey(1)) {
			addGroup(map, allFiles, 1);
		}
		if (map.containsKey(2)) {
			addGroup(map, allFiles, 2);
		}
		if (map.containsKey(5)) {
			addGroup(map, allFiles, 5);
		}
		if (map.containsKey(6)) {
			addGroup(map, allFiles, 6);
		}
		if (map.containsKey(0)) {
			addGroup(map, allFiles, 0);
		}
		return allFiles;
	}

	private void addGroup(HashMap<Integer, List<TransportBean>> map, List<TransportBean> allFiles, int type) {
		// The caller has checked that the key exists, and index 0 is the header. Its count
		// excludes itself: a header plus 3 files gives size 4 and count 3, and the same count is
		// saved for select-all restores.
		List<TransportBean> items = map.get(type);
		TransportBean header = items.get(0);
		header.sequence = items.size() - 1;
		allFiles.addAll(items);
		groupCounts.put(type, items.size() - 1);
	}

	/**
	 * adds the item to its group, creating the group with a header entry (file type -22) first
	 */
	private static void addFileToGroup(HashMap<Integer, List<TransportBean>> map, TransportBean item, int type, String title) {
		// The header is created only with the first file of a group, which keeps it at index 0
		// where the count code looks for it. Its filePath copies the title.
		if (!map.containsKey(type)) {
			List<TransportBean> list = new ArrayList<TransportBean>();
			map.put(type, list);
			TransportBean group = new TransportBean();
			group.nameKey = title;
			group.fileType = -22;
			group.filePath = group.nameKey;
			list.add(group);
		}
		map.get(type).add(item);
	}
}
