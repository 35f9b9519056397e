/*
 * Runs an on-device file search screen where each edit of the search box starts a background
 * search. The results are grouped into titled categories in SearchResultAdapter, and items can be
 * selected into the transfer queue. A typed keyword passes a storage-permission check, goes to
 * SearchLoader along with a category priority list, and returns through callbacks. Those callbacks
 * drop results whose keyword no longer matches the box, then rebuild the adapter's flat list. The
 * bottom FileSelectView sends the queued files or opens device discovery. Connection changes from
 * TransferManager3 re-enable the send button and rebind the list, and onDestroy cancels any
 * pending searches.
 */
package com.ai.vshare.home.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.contract.OptionalMarker;
import com.ai.vshare.home.sharecenter.local.view.FileSelectBottomView;
import com.ai.vshare.home.sharecenter.local.view.FileSelectView;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionConstants;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as a TransferManager3 connection listener at the end of onCreate and removed again in
 * onDestroy, so onVisibilityChanged only fires while the activity exists.
 */
public class SearchActivity extends BaseActivity implements OptionalMarker, VisibilityListener {
    public static String entrySourceKey = "entry_source";
    private TextView backButton;
    View clearButton;
    TextView searchInput;
    View noResultView;
    ListView resultList;
    View loadingView;
    SearchResultAdapter resultAdapter;
    SearchLoader searcher;
    String searchKeyword;
    /**
     * Default category priority passed to the loader; the selected type is moved to the front and
     * the rest keep this order with no duplicates.
     */
    List<Integer> fileTypeOrder = Arrays.asList(4, 3, 5, 2, 6, 15);
    private FileSelectView fileSelectView;
    private int sourceType = 2;
    /**
     * Category requested by the caller through the "key_file_type" extra; onCreate rewrites 6 to 4
     * before anything else reads it.
     */
    int fileType = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        // A missing extra also yields 6, so both a missing extra and an explicit 6 end up as type
        // 4 (adapter group 1).
        fileType = intent.getIntExtra("key_file_type", 6);
        if (fileType == 6) {
            fileType = 4;
        }

        searcher = new SearchLoader();
        backButton = findViewById(R.id.search_back_tv);
        clearButton = findViewById(R.id.delete_iv);
        noResultView = findViewById(R.id.no_result_view);
        loadingView = findViewById(R.id.loading_view);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resultList = findViewById(R.id.search_result_lv);
        // Adds an empty footer of view_footer_height so the last row is not hidden behind the
        // bottom selection bar; -1 is MATCH_PARENT, and passing false makes the footer
        // unselectable.
        View footerView = LayoutInflater.from(AppContext.appContext).inflate(R.layout.footer_empty, null, false);
        int footerHeight = (int) AppContext.appContext.getResources().getDimension(R.dimen.view_footer_height);
        footerView.setLayoutParams(new AbsListView.LayoutParams(-1, footerHeight));
        resultList.addFooterView(footerView, null, false);
        // map the file type to the group the adapter lists first
        int iniAdapterType = 6;
        // Worked cases: type 3 gives group 2 (video first), type 5 gives 5, type 6 gives 0 (files,
        // then folders), types 4 and 7 give 1, type 2 keeps 6, and any other value falls back to
        // 0.
        switch (fileType) {
            case 2:
                break;
            case 3:
                iniAdapterType = 2;
                break;
            case 4:
                iniAdapterType = 1;
                break;
            case 5:
                iniAdapterType = 5;
                break;
            case 6:
                iniAdapterType = 0;
                break;
            case 7:
                iniAdapterType = 1;
                break;
            default:
                iniAdapterType = 0;
                break;
        }
        resultAdapter = new SearchResultAdapter(this, iniAdapterType);
        resultList.setAdapter(resultAdapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any drag or fling dismisses the keyboard so it does not cover the results being
                // scrolled.
                if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hidekeyBoard(searchInput);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        searchInput = findViewById(R.id.search_tv);
        // Caps the keyword at 100 characters, which also bounds what is sent to the loader.
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hidekeyBoard(searchInput);
                }
            }
        });
        // Focus starts in the search box so the user can type at once.
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            // Holds the trimmed text from before the edit, so afterTextChanged can tell a real
            // keyword change from a whitespace-only edit.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed keyword is shared with the search callbacks, which compare against
                // it to discard stale results.
                searchKeyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    clearButton.setVisibility(View.VISIBLE);
                    // Typing or deleting only spaces leaves the trimmed keyword unchanged, so no
                    // new search starts; for example "abc" to "abc " does nothing.
                    if (!searchKeyword.equals(lastText)) {
                        // A search starts only once storage permission is granted; each keyword
                        // change asks again, and a denial only shows a toast.
                        PermissionRequest.create((Context) SearchActivity.this).requestPermissions(new PermissionRequest.Callback() {
                            @Override
                            public void onGranted() {
                                // The loading view is shown only while the list is hidden, that
                                // is, before the first result or after a failure or clear; a list
                                // that is already visible stays up until the new results replace
                                // it.
                                if (resultList.getVisibility() == View.GONE) {
                                    noResultView.setVisibility(View.GONE);
                                    resultList.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                                // the selected type comes first, then the remaining default order
                                List<Integer> typeOrder = new ArrayList<>();
                                // Example: with fileType 3 the order is [3, 4, 5, 2, 6, 15]; with
                                // 6 it becomes [6, 15, 4, 3, 5, 2].
                                if (fileType == 6) {
                                    typeOrder.add(6);
                                    typeOrder.add(15);
                                } else {
                                    typeOrder.add(fileType);
                                }
                                for (Integer type : fileTypeOrder) {
                                    if (!typeOrder.contains(type)) {
                                        typeOrder.add(type);
                                    }
                                }
                                // Results arrive through LoadCallback together with the keyword
                                // they were searched for; several searches can be running at once,
                                // one per keystroke.
                                searcher.load(new SearchLoader.LoadCallback<TransportBean>() {
                                    @Override
                                    public void onSuccess(List<TransportBean> value, String keyword) {
                                        // Skips a result from an older keystroke: if the user
                                        // typed "ab" and then "abc", a late "ab" result is
                                        // ignored.
                                        if (searchKeyword.equals(keyword)) {
                                            noResultView.setVisibility(View.GONE);
                                            loadingView.setVisibility(View.GONE);
                                            resultList.setVisibility(View.VISIBLE);
                                            SearchResultAdapter adapter = resultAdapter;
                                            String currentKeyword = searchKeyword;
                                            // A null list still hides the loading view and shows
                                            // the list, but keeps the previous items.
                                            if (value != null) {
                                                adapter.keyword = currentKeyword;
                                                // The flat list and the group map are both rebuilt
                                                // from scratch on each result, so nothing carries
                                                // over from the previous keyword.
                                                adapter.items.clear();
                                                List<TransportBean> items = adapter.items;
                                                adapter.groupedItems.clear();
                                                // group the results by category, each group headed by a title item
                                                for (TransportBean bean : value) {
                                                    HashMap<Integer, List<TransportBean>> groups = adapter.groupedItems;
                                                    // Bean types 9 to 13 share group 9 under the phone
                                                    // title; types without a case, such as 3, go to
                                                    // group 0.
                                                    switch (bean.fileType) {
                                                        case 1:
                                                            SearchResultAdapter.addToGroup(groups, bean, 1, adapter.context.getString(R.string.tab_name_music));
                                                            break;
                                                        case 2:
                                                            SearchResultAdapter.addToGroup(groups, bean, 2, adapter.context.getString(R.string.tab_name_video));
                                                            break;
                                                        case 4:
                                                            SearchResultAdapter.addToGroup(groups, bean, 4, adapter.context.getString(R.string.folder));
                                                            break;
                                                        case 5:
                                                            SearchResultAdapter.addToGroup(groups, bean, 5, adapter.context.getString(R.string.tab_name_photos));
                                                            break;
                                                        case 6:
                                                            SearchResultAdapter.addToGroup(groups, bean, 6, adapter.context.getString(R.string.tab_name_app));
                                                            break;
                                                        case 9:
                                                        case 10:
                                                        case 11:
                                                        case 12:
                                                        case 13:
                                                            SearchResultAdapter.addToGroup(groups, bean, 9, adapter.context.getString(R.string.phone));
                                                            break;
                                                        default:
                                                            SearchResultAdapter.addToGroup(groups, bean, 0, adapter.context.getString(R.string.swof_tab_name_files));
                                                            break;
                                                    }
                                                }
                                                HashMap<Integer, List<TransportBean>> groups = adapter.groupedItems;
                                                ArrayList<TransportBean> sorted = new ArrayList<>();
                                                // The adapter's priority group goes first; priority
                                                // 0 means the files group and then the folders
                                                // group.
                                                if (adapter.fileType != 0) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, adapter.fileType);
                                                } else {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 0);
                                                    SearchResultAdapter.flushGroup(groups, sorted, 4);
                                                }
                                                // The fixed order after the priority group is 9, 1,
                                                // 2, 5, 6, 0, 4. A group already flushed stays as a
                                                // key mapped to null, so flushGroup skips it and it
                                                // is never appended twice.
                                                if (groups.containsKey(9)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 9);
                                                }
                                                if (groups.containsKey(1)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 1);
                                                }
                                                if (groups.containsKey(2)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 2);
                                                }
                                                if (groups.containsKey(5)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 5);
                                                }
                                                if (groups.containsKey(6)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 6);
                                                }
                                                if (groups.containsKey(0)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 0);
                                                }
                                                if (groups.containsKey(4)) {
                                                    SearchResultAdapter.flushGroup(groups, sorted, 4);
                                                }
                                                // Only the finished list is appended to items, so
                                                // the adapter never sees a half-sorted list.
                                                items.addAll(sorted);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String keyword) {
                                        // The failure view is shown only if the failed search is
                                        // still for the current keyword.
                                        if (searchKeyword.equals(keyword)) {
                                            resultList.setVisibility(View.GONE);
                                            loadingView.setVisibility(View.GONE);
                                            noResultView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, searchKeyword, typeOrder);
                            }

                            @Override
                            public void onDenied() {
                                // Denied storage permission shows a toast and leaves the views as
                                // they were.
                                ToastUtils.showToast(SearchActivity.this, R.string.toast_warning_no_sd_permission, Toast.LENGTH_SHORT);
                            }
                        }, PermissionConstants.STORAGE_PERMISSIONS);
                    }
                } else {
                    // An empty or all-space keyword hides every result view and the clear button
                    // without searching.
                    resultList.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        fileSelectView = findViewById(R.id.file_view_select);
        // Send starts disabled; onVisibilityChanged enables it once the transfer queue has
        // entries.
        fileSelectView.bottomView.disableSend();
        fileSelectView.setBottomCenterText(R.string.select_file);
        fileSelectView.setPermanentShow(true);
        fileSelectView.setOnFileSelectViewListener(new DataLoadCallback() {

            @Override
            public void onLoadStart() {
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "search";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "cancel";
                builder.page = "search";
                builder.send();
            }

            @Override
            public void onLoadSuccess() {
                hidekeyBoard(searchInput);
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "search";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "s_p";
                builder.page = "search";
                builder.send();
            }

            @Override
            public void onLoadFailed() {
                hidekeyBoard(searchInput);
                if (TransferManager.getInstance().isPcConnected()) {
                    AppUtils.showToast(AppContext.appContext, AppContext.appContext.getResources().getString(R.string.to_pc_notsupport));
                    return;
                }
                if (TransferManager.getInstance().connected) {
                    // With an empty queue and a live connection nothing is sent, but the "se"
                    // click below is still logged.
                    if (TransferManager3.getInstance().getSendTaskList().size() > 0) {
                        AppUtils.checkFeatureSupport();
                        TransferManager3.getInstance().startSending();
                        AppUtils.openHomeWithCurrentConnection();
                    }
                } else {
                    // Opens device discovery inside create_receive_fragment_layout with "search"
                    // as the source.
                    AppUtils.showDiscoverFragment(null, SearchActivity.this, R.id.create_receive_fragment_layout,
                            "search", "nor");
                }
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "search";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "se";
                // setCount returns the builder used to finish the log, carrying TransferManager3's
                // current file count.
                WaLog.Builder errorBuilder = builder.setCount(TransferManager3.getInstance().fileCount);
                errorBuilder.page = "search";
                errorBuilder.send();
            }
        });
        // The clear button stays hidden until afterTextChanged sees a non-empty keyword.
        clearButton.setVisibility(View.GONE);
        TransferManager3.getInstance().addConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the manager no longer calls back into this
        // activity.
        TransferManager3.getInstance().removeConnectionListener(this);
        if (searcher != null) {
            // cancel all running searches and drop their callbacks
            for (SearchLoader.LoadTask task : searcher.tasks.values()) {
                task.cancelled = true;
                task.callback = null;
            }
            searcher.tasks.clear();
        }
    }

    @Override
    public String getPageId() {
        return "search";
    }

    @Override
    public String getCategory() {
        return "search";
    }

    @Override
    public void onClick(View v) {
        // Back runs the same chain as the system back key; delete clears the box, and
        // afterTextChanged then hides the results.
        switch (v.getId()) {
            case R.id.search_back_tv:
                onBackPressed();
                break;
            case R.id.delete_iv:
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Requests the soft keyboard for the given view; a missing InputMethodManager is ignored.
     */
    public void showkeyBoard(View editText) {
        InputMethodManager inputManger = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManger != null) {
            inputManger.showSoftInput(editText, 0);
        }
    }

    /**
     * Hides the keyboard using the view's window token; it is called from scrolls, focus loss and
     * the bottom view actions.
     */
    public void hidekeyBoard(View window) {
        InputMethodManager inputManger = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManger != null) {
            inputManger.hideSoftInputFromWindow(window.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press is consumed by the first layer that handles it: the selection view, then
        // the open keyboard, then the discover fragment, and only then the screen closes.
        if (fileSelectView.handleBack()) {
            return;
        }
        if (AppUtils.isSoftKeyboardOpen(this)) {
            hidekeyBoard(searchInput);
            return;
        }
        if (AppUtils.removeDiscoverFragment(this)) {
            return;
        }
        // Transfer state is reset only when leaving the screen, not when an inner layer consumed
        // the back press.
        TransferManager3.getInstance().resetState();
        super.onBackPressed();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Any queued send task enables the send button with a purple background of 24 dp corner
        // radius.
        if (TransferManager3.getInstance().getSendTaskList().size() > 0) {
            FileSelectBottomView bottomView = fileSelectView.bottomView;
            bottomView.sendButton.setEnabled(true);
            int color = bottomView.getResources().getColor(R.color.theme_purple);
            bottomView.sendButton.setBackgroundDrawable(CommonUtils.createRoundRectDrawable(CommonUtils.dpToPx(24.0F), color));
        } else {
            fileSelectView.bottomView.disableSend();
        }
        // Rebinding makes each row re-read its queued state, so check marks follow queue changes
        // made elsewhere.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // returned from the location settings
            case 10:
                if (CommonUtils.isLocationEnabled()) {
                    AppUtils.showDiscoverFragment(null,
                            SearchActivity.this, R.id.create_receive_fragment_layout, "search", "nor");
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.swof_open_gps_fail), Toast.LENGTH_LONG);
                }
                break;
            // returned from the scanner
            case 123:
                // Only a successful scan is handled; its "result" string goes to AppUtils with
                // "search" as the source.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    AppUtils.handleScanResult(bundle.getString("result"), SearchActivity.this, "search");
                }
                break;
            default:
                break;
        }
    }
}
