/*
 * Builds one row per storage volume when the layout is inflated, showing used and total space, a
 * usage bar and a label. For removable volumes, it also checks whether a stored access grant
 * exists for the path. A removable volume without a grant, on a device that can resolve the
 * document-tree picker, gets a warning in place of its sizes and a tap that opens the permission
 * guide. Grant states are kept in sdcardPermissions, and onWindowFocusChanged compares them with a
 * fresh check to restore a row once a grant appears, relying on rows having been added in volume
 * order.
 */
package com.ai.vshare.function.clean.view.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.vshare.function.clean.view.activity.ExtSdcardPermissionGuideActivity;
import com.share.aio.R;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StorageAccessUtils;
import com.dorrorex.util.StoragePaths;
import com.dorrorex.util.StorageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 各存储卷的容量信息
 */
public class StorageInfoCardView extends LinearLayout {
    /**
     * Maps each removable volume's path to whether it had a stored grant at inflation; it stays
     * null when there is no removable volume, which makes the focus handler do nothing.
     */
    private HashMap<String, Boolean> sdcardPermissions;

    public StorageInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Counts removable volumes only and is used for their label suffix.
        int index = 0;
        List<StoragePaths.VolumeInfo> volumes = StoragePaths.getInstance().volumes;
        for (final StoragePaths.VolumeInfo info : volumes) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.clean_storage_info_card_sub_item_view, this, false);

            TextView usedTextView = (TextView) view.findViewById(R.id.used);
            TextView totalTextView = (TextView) view.findViewById(R.id.total);
            TextView storageLabelTextView = (TextView) view.findViewById(R.id.storage_label);

            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            View warningView = view.findViewById(R.id.permission_warning_area);

            // Removable volumes use the reported total and others a power-of-two total; the same
            // choice is repeated for the total text and the bar, so all three agree.
            long size = info.removable ? StorageUtils.getTotalSpace(info.path) : StorageUtils.getPowerOfTwoTotalSpace(info.path);
            long availableSize = StorageUtils.getFreeSpace(info.path);
            long used = size - availableSize;
            usedTextView.setText(FileUtils.formatSize(used));
            totalTextView.setText(getResources().getString(R.string.storage_in_total,
                    FileUtils.formatSize(info.removable ? StorageUtils.getTotalSpace(info.path) : StorageUtils.getPowerOfTwoTotalSpace(info.path))));

            if (!info.removable) {
                storageLabelTextView.setText(getResources().getString(R.string.phone));
            } else {

                if (sdcardPermissions == null) {
                    sdcardPermissions = new HashMap<>();
                }
                String sdLabel = getResources().getString(R.string.sdcard);
                // The first removable volume gets the plain sdcard label, and later ones get a
                // number starting from 1, so a second card reads as the sdcard label followed by "
                // 1".
                if (index > 0) {
                    sdLabel += " " + index;
                }
                storageLabelTextView.setText(sdLabel);
                index++;

                boolean sdcardPermission = StorageAccessUtils.hasStoredPermission(info.path);

                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // The warning and the tap are offered only when some activity can handle the
                // document-tree action; otherwise the row keeps showing its sizes.
                boolean canResolve = intent.resolveActivity(AppContext.appContext.getPackageManager()) != null;


                if (!sdcardPermission && canResolve) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPermissionGuide(info.path);
                        }
                    });
                }

                // Recorded even when the grant exists, so the focus handler can tell a new grant
                // from one that was already there.
                sdcardPermissions.put(info.path, sdcardPermission);

                if (!sdcardPermission && canResolve) {
                    // show warning icon
                    warningView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the space of the size texts in the layout.
                    usedTextView.setVisibility(View.INVISIBLE);
                    totalTextView.setVisibility(View.INVISIBLE);
                }
            }

            size = info.removable ? StorageUtils.getTotalSpace(info.path) : StorageUtils.getPowerOfTwoTotalSpace(info.path);
            // Percent used, truncated toward zero: a 64 GB total with 16 GB free gives (64 - 16) /
            // 64 * 100 = 75.
            int percent = (int) (1.0f * (size - StorageUtils.getFreeSpace(info.path)) / size * 100);
            progressBar.setProgress(percent);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row after the first gets a 16dp top margin.
            if (getChildCount() > 0) {
                layoutParams.topMargin = CommonUtils.dpToPx(16);
            }

            addView(view, layoutParams);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (!hasWindowFocus) {
            return;
        }

        // With fewer than two rows, or with no removable volume recorded, nothing is re-checked.
        if (getChildCount() <= 1 || sdcardPermissions == null) {
            return;
        }

        List<StoragePaths.VolumeInfo> volumes = StoragePaths.getInstance().volumes;

        for (int i = 0; i < volumes.size(); i++) {
            StoragePaths.VolumeInfo volume = volumes.get(i);
            if (volume.removable) {
                String path = volume.path;
                boolean donePermission = StorageAccessUtils.hasStoredPermission(path);
                if (sdcardPermissions.containsKey(path)) {
                    // The map is not updated after a restore, so a later focus gain repeats the
                    // same restore, which leaves the row as it already is.
                    boolean lastDonePermission = sdcardPermissions.get(path);

                    if (!lastDonePermission && donePermission) {
                        // 权限已获取，移除点击事件并恢复显示容量
                        View childAt = getChildAt(i);
                        childAt.setOnClickListener(null);
                        TextView usedTextView = (TextView) childAt.findViewById(R.id.used);
                        TextView totalTextView = (TextView) childAt.findViewById(R.id.total);
                        View warningView = childAt.findViewById(R.id.permission_warning_area);
                        warningView.setVisibility(View.INVISIBLE);
                        usedTextView.setVisibility(View.VISIBLE);
                        totalTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void openPermissionGuide(String path) {
        Intent intent = new Intent(getContext(), ExtSdcardPermissionGuideActivity.class);
        intent.putExtra("path", path);
        getContext().startActivity(intent);
        // Reported after the guide activity has been started.
        StatsReporter.reportHome("c_p");
    }
}
