package com.ai.vshare.function.clean.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.function.clean.view.card.JunkCardView;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.scan2.CleanManager;
import com.dorrorex.junkclean.scan2.JunkScanner;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.FileUtils;
import com.share.aio.R;

import java.util.ArrayList;

/**
 * Lists the files of one junk group (extra junk_type) so the user can pick what to clean. The
 * extras it was started with, the device ones included, are handed on to CleanResultActivity.
 */
public class JunkDetailActivity extends BaseActivity {
    private int junkType;
    private int cardType;
    private final ArrayList<TransportBean> items = new ArrayList<>();
    private ItemAdapter adapter;
    private TextView selectedSizeView;
    private TextView cleanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_detail);
        junkType = getIntent().getIntExtra("junk_type", -1);
        cardType = getIntent().getIntExtra("card_type", -1);

        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(CleanCardItem.titleFor(cardType));
        titleView.setOnClickListener(this);

        JunkGroup group = JunkScanner.getInstance().store.get(junkType);
        if (group != null && group.items != null) {
            items.addAll(group.items);
        }
        // The clean selection follows the items' own flags from the start.
        CleanManager.applyChecked(items);

        adapter = new ItemAdapter(this);
        ((ListView) findViewById(R.id.junk_list)).setAdapter(adapter);
        selectedSizeView = (TextView) findViewById(R.id.selected_size);
        cleanButton = (TextView) findViewById(R.id.clean_btn);
        cleanButton.setOnClickListener(this);
        onSelectionChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clean_btn) {
            // Confirmation dialog callbacks for the detail screen.
            DialogHelper.showDialog(11, this, new DialogHelper.Adapter() {
                @Override
                public boolean shouldConfirm() {
                    startClean();
                    return super.shouldConfirm();
                }

                @Override
                public void onConfirm() {
                    // The base confirm runs before the activity reacts.
                    super.onConfirm();
                    onDialogConfirmed();
                }
            });
            return;
        }
        super.onClick(v);
    }

    /**
     * The delete dialog was left without cleaning: the list is shown again as it was.
     */
    void onDialogConfirmed() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the selected size and lets the clean button work only while something is selected.
     */
    void onSelectionChanged() {
        long size = 0;
        for (TransportBean item : items) {
            if (item.isChecked) {
                size += item.fileSize;
            }
        }
        selectedSizeView.setText(FileUtils.formatSizeDecimal(size));
        cleanButton.setEnabled(size > 0);
    }

    private void reportItemChecked(TransportBean item, String state) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "detail";
        builder.action = "check";
        builder.addParam("card", JunkCardView.cardTypeName(cardType))
                .addParam("filet", String.valueOf(item.fileType))
                .addParam("state", state)
                .build();
        StatReceiver.getInstance();
    }

    private void startClean() {
        CleanManager.setType(junkType);
        Intent intent = new Intent(this, CleanResultActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected String getPageId() {
        return "j_detail";
    }

    @Override
    protected String getCategory() {
        return "j_clean";
    }

    static final class ItemAdapter extends BaseAdapter {
        final JunkDetailActivity activity;

        ItemAdapter(JunkDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.items.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // A negative fileType is the stub that ends a group of copies: a divider, not a file row.
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return activity.items.get(position).fileType < 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TransportBean item = activity.items.get(position);
            if (item.fileType < 0) {
                return convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.junk_detail_divider, parent, false);
            }
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.junk_detail_item, parent, false);
            String name = item.nameKey != null ? item.nameKey : FileUtils.getFileName(item.filePath);
            ((TextView) row.findViewById(R.id.file_name)).setText(name);
            ((TextView) row.findViewById(R.id.file_size)).setText(FileUtils.formatSizeDecimal(item.fileSize));
            final SelectView selectView = (SelectView) row.findViewById(R.id.select_view);
            selectView.setSelectState(item.isChecked);
            // Toggles the selection of one item in the detail list.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag, the checkbox and the clean selection are updated together so they
                    // stay in step.
                    item.isChecked = !item.isChecked;
                    selectView.setSelectState(item.isChecked);
                    CleanManager.setChecked(item, item.isChecked);
                    // Runs only when an item is selected, not when it is deselected.
                    if (item.isChecked) {
                        activity.reportItemChecked(item, "1");
                    }
                    // The activity is notified on every toggle.
                    activity.onSelectionChanged();
                }
            });
            return row;
        }
    }
}
