/*
 * Shows a file path as a breadcrumb row: a fixed root item, then a horizontally scrolling strip
 * with one item per path segment. setPath rebuilds the strip from FileTreeHelper's segment map and
 * scrolls to its end. Every item reports its own stored path to the registered listener when
 * clicked. setRootPathInfo should be called before setPath, since rootName feeds both the split
 * and each item's footer flag.
 */
package com.ai.vshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.share.aio.R;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CrumbPathWidget extends LinearLayout implements View.OnClickListener {
	private HorizontalScrollView scrollView;
	private LinearLayout crumbContainer;

	private CrumbItem rootItem;

	/**
	 * Shadows View's enabled state: only onClick reads it, and super.setEnabled is never called.
	 */
	private boolean enabled = true;

	private String currentPath;
	private String rootName = "";

	private OnPathClickListener pathClickListener;

	public CrumbPathWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		rootItem = new CrumbItem(getContext());
		rootItem.setOnClickListener(this);
		addView(rootItem);

		scrollView = new HorizontalScrollView(getContext());

		scrollView.setHorizontalScrollBarEnabled(false);

		crumbContainer = new LinearLayout(getContext());
		crumbContainer.setOrientation(HORIZONTAL);
		scrollView.addView(crumbContainer);

		addView(scrollView);
	}

	public interface OnPathClickListener {
		void onPathClick(String path);
	}

	public void setPath(String path) {
		if (StringUtils.isBlank(path)) {
			return;
		}
		// The match ignores case, so a path that differs only in letter case does not trigger a
		// rebuild.
		if (path.equalsIgnoreCase(currentPath)) {
			return;
		}
		currentPath = path;
		// Keys are segment paths and values are their display names; a string resource is passed
		// as the third argument.
		HashMap<String, String> crumbs = FileTreeHelper.splitPathCrumbs(path, rootName, getContext().getResources().getString(R.string.swof_sd_card));
		crumbContainer.removeAllViews();
		CrumbItem item = null;
		if (crumbs.size() == 0) {
			rootItem.setActived(false);
		} else {
			for (Map.Entry<String, String> e : crumbs.entrySet()) {
				item = new CrumbItem(getContext());
				item.setPath(e.getKey());
				item.setDisplay(e.getValue());
				item.setOnClickListener(this);
				item.setActived(false);
				crumbContainer.addView(item);
			}
			rootItem.setActived(false);
			// The entry iterated last becomes the only selected item; the root is deselected in
			// both branches.
			item.setActived(true);
		}
		// Deferred because the items just added have not been measured yet, so scrolling at once
		// could stop short of the last crumb.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	public final void setRootPathInfo(String path, String pathName, String rootName) {
		rootItem.setPath(path);
		// setDisplay checks rootName before it is updated below, so the root's footer flag
		// reflects the previous root name.
		rootItem.setDisplay(pathName);
		this.rootName = rootName;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onClick(View v) {
		// The root and crumb items all share this listener; the instanceof check ignores any other
		// view.
		if (enabled && pathClickListener != null && v instanceof CrumbItem) {
			pathClickListener.onPathClick(((CrumbItem) v).getPath());
		}
	}

	public void setOnPathClickListener(OnPathClickListener pathClickListener) {
		this.pathClickListener = pathClickListener;
	}

	public void setRootPathName(String name) {
		rootItem.setDisplay(name);
	}

	public final class CrumbItem extends LinearLayout {
		private ArrowTextView label;
		private String path;

		public CrumbItem(Context context) {
			super(context);

			this.setOrientation(HORIZONTAL);
			this.setClipChildren(false);
			label = new ArrowTextView(getContext());
			label.setMaxLines(1);
			label.setGravity(Gravity.CENTER);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_11));
			int h = (int) getResources().getDimension(R.dimen.height_24);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
			int padding = (int) getResources().getDimension(R.dimen.padding_20);
			label.setPadding(padding, 0, padding, 0);
			this.addView(label, params);
		}

		public final void setDisplay(String display) {
			label.setText(display);
			// The footer is off only for a label equal to rootName; for example, with rootName
			// "Phone", a crumb displaying "Phone" gets none.
			label.setFooterEnable(!StringUtils.contentEquals(rootName, display));
		}

		public final String getPath() {
			return path;
		}

		public final void setPath(String path) {
			this.path = path;
		}

		public final void setActived(boolean actived) {
			label.setSelected(actived);
		}
	}
}
