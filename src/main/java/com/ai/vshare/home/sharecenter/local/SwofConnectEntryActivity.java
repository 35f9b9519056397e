/*
 * Shows a send/receive chooser panel. onSetup reads page and tab, binds the two buttons and the
 * surrounding container, applies skin colours via handleIntent, asks for read-storage permission,
 * starts a file scan once it is granted, and logs a page show. Send opens SwofActivity. Receive
 * opens SwofActivity when already connected, and otherwise launches SwofConnectActivity. Tapping
 * the container closes the panel.
 */
package com.ai.vshare.home.sharecenter.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.FileManagerUtil;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatReceiver;

/**
 * The entry of share-center local share part.
 */
public class SwofConnectEntryActivity extends com.ai.vshare.home.sharecenter.local.BaseSwofActivity implements View.OnClickListener {

    /**
     * -1 means unset; it is changed only by an intent carrying a different value other than -1,
     * and it is forwarded to SwofActivity as "ex_type".
     */
    private int exType = -1;
    private boolean applySkin = false;

    protected String page = "", partNo ="";

    private TextView sendButton, receiveButton;
    private View chooseContainer;

    /**
     * Opens the send/receive chooser panel.
     */
    public static void startEntry(Context context, String page, String tab, int exType, String dump) {
        Intent intent = new Intent();
        intent.setClass(context, com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity.class);
        intent.putExtra("key_page", page);
        intent.putExtra("key_tab", tab);
        intent.putExtra("ex_type", exType);
        intent.putExtra("entry_from", dump);
        context.startActivity(intent);
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.swof_connect_create_choose_panel);
        page = getIntent().getStringExtra("key_page");
        partNo = getIntent().getStringExtra("key_tab");
        sendButton = (TextView) findViewById(R.id.send_btn);
        receiveButton = (TextView) findViewById(R.id.receive_btn);
        chooseContainer = findViewById(R.id.connect_choose_container);
        sendButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        chooseContainer.setOnClickListener(this);
        // handleIntent runs after the views are bound, because applyTheme colours sendButton and
        // receiveButton.
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        PermissionRequest.create(this)
                .requestPermissions(new PermissionRequest.Callback() {
                    @Override
                    public final void onGranted() {
                        // Any result other than PERMISSION_GRANTED (0) skips the scan.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            return;
                        }
                        FileScanner.getInstance();
                        FileScanner.scan(FileManagerUtil.categoryTypes);
                    }

                    @Override
                    public final void onDenied() {
                    }
                }, "android.permission.READ_EXTERNAL_STORAGE");
        StatLogger.logPageShow("35");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        int exType = intent.getIntExtra("ex_type", -1);
        applySkin = intent.getBooleanExtra("ex_apply_skin", false);
        applyTheme();
        // E.g. stored -1 and incoming 3 gives 3; a missing extra reads as -1 and leaves the stored
        // value unchanged.
        if (exType != -1 && exType != this.exType) {
            this.exType =exType;
            return;
        }
    }

    private void applyTheme() {
        GradientDrawable chooseBgDrawable = (GradientDrawable) (findViewById(R.id.connect_entry_view)).getBackground();
        // mutate gives this view its own drawable state, so setColor does not recolour other views
        // that share the same background.
        chooseBgDrawable.mutate();
        chooseBgDrawable.setColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_dialog_background));
        TextView textTitle = (TextView) findViewById(R.id.title);
        textTitle.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
        sendButton.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
        receiveButton.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_panel_gray));
    }

    @Override
    protected final void onCleanup() {
        super.onCleanup();
        StatReceiver.getInstance();
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            openSwofActivity();
            StatLogger.logFuncInfil("2", "35", "3");
        } else if (v == receiveButton) {
            if (TransferManager.getInstance().connected) {
                openSwofActivity();
            } else {
                // When not yet connected, the connect activity is started and this panel closes;
                // navigating marks that the page was left on purpose.
                com.ai.vshare.home.sharecenter.local.SwofConnectActivity.startWithTab(this, this.page, this.partNo, "UC Browser");
                navigating = true;
                finish();
            }
            StatLogger.logFuncInfil("2", "35", "4");
        } else if (v == chooseContainer) {
            finish();
        }
        // Only send gets the slide-in transition; receive and the container close with no
        // animation.
        if (v != chooseContainer && v != receiveButton) {
            overridePendingTransition(R.anim.u4_slide_in_from_right, R.anim.u4_window_zoom_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    private void openSwofActivity() {
        Intent intent = new Intent(this, SwofActivity.class);
        intent.setAction("switch_page");
        intent.putExtra("ex_type", exType);
        // Passes on the entry_from value this panel was launched with.
        intent.putExtra("entry_from", getIntent().getStringExtra("entry_from"));
        startActivity(intent);
        navigating = true;
        // Closes the panel after starting SwofActivity, so it does not stay in the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

}
