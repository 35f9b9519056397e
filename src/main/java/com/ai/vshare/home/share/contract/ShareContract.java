/*
 * Defines the contract between a share list screen and its presenter. The view toggles loading,
 * content, empty and error states and shows items. The presenter receives selection, preview and
 * click events and drives loading; BasePresenter forwards most of these to the matching view
 * methods.
 */
package com.ai.vshare.home.share.contract;

import android.view.View;
import android.widget.ImageView;

import com.ai.vshare.base.mvp.Presenter;
import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;

import java.util.ArrayList;

public interface ShareContract {
    
    /**
     * The states are separate toggles. BasePresenter calls several per result, e.g. showContent,
     * hideLoading, hideEmpty and hideError, then showItems.
     */
    interface ShareView<T extends TransportBean> {
        void hideEmpty();
        void showContent();
        void hideError();
        void showEmpty();
        void showItems(ArrayList<T> data);
        void hideContent();
        void showLoading();
        void showError();

        void hideLoading();
        void exitEditMode();
        boolean isEditing();
        void onItemPreview(TransportBean item, ShareListAdapter adapter, View view, float y);
        void onItemClick3(T item);
        void onItemSelected(SelectView checkBox, ImageView lock, boolean isLoginComplete, T item);
    }

    interface SharePresenter<T extends TransportBean> extends Presenter {
        void onItemSelected(SelectView checkBox, ImageView lock, boolean isLoginComplete, T item);
        void onItemPreview(TransportBean item, ShareListAdapter adapter, View view, float y);
        void onItemClick(T item);

        void clearSelection();
        boolean isEditing();
        void unregister();
        void release();
        void refresh();
    }
}
