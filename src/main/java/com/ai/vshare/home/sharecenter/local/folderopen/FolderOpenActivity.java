package com.ai.vshare.home.sharecenter.local.folderopen;

import android.os.Bundle;
import android.view.View;

import com.ai.vshare.contract.TitleBarProvider;
import com.ai.vshare.home.sharecenter.local.BaseSwofActivity;
import com.ai.vshare.home.sharecenter.local.fragment.LocalFilesFragment;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;

import java.io.File;

/**
 * Folder viewer. Extras: keyPath (folder), kfileType (view type), fodertype "real" (a folder on
 * disk) or "noReal" (a received folder, listed from its transfer records under keyRecordId),
 * key_check_show (show check boxes) and key_titile (false hides the title bar). The folder is
 * listed by the directory browser; selectMode is set by the lists on a long press.
 */
public class FolderOpenActivity extends BaseSwofActivity implements TitleBarProvider {
    public boolean selectMode;
    private UCShareTitleBar titleBar;

    @Override
    protected void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.activity_folder_open);
        titleBar = (UCShareTitleBar) findViewById(R.id.folder_title_bar);
        String path = getIntent().getStringExtra("keyPath");
        String name = path == null ? "" : new File(path).getName();
        titleBar.setTitleText(name);
        titleBar.setVisibility(getIntent().getBooleanExtra("key_titile", true) ? View.VISIBLE : View.GONE);
        if (savedInstanceState != null) {
            return;
        }
        LocalFilesFragment fragment = LocalFilesFragment.newInstance(getIntent().getIntExtra("kfileType", 6), name,
                path, getIntent().getBooleanExtra("key_check_show", false), false);
        if ("noReal".equals(getIntent().getStringExtra("fodertype"))) {
            fragment.getArguments().putInt("id", getIntent().getIntExtra("keyRecordId", 0));
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.folder_fragment_container, fragment).commit();
    }

    @Override
    public UCShareTitleBar getTitleBar() {
        return titleBar;
    }
}
