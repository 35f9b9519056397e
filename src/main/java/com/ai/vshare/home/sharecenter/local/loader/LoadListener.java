package com.ai.vshare.home.sharecenter.local.loader;

import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;

/**
 * 数据加载协议.
 * 主要作用是用来加载参数<BEAN> 类型，Loader 加载的数据.
 * 并通过一些接口方法，传递加载数据到 View 层.
 * */

public interface LoadListener<BEAN extends TransportBean> {
    /** 注册本地媒体文件变动回调. */
    void register();

    /**  选中/取消选中 的实体对象，返回到 loader 层. */
    void onItemSelected(SelectView selectView, boolean isSelected, BEAN bean);

    /** 点击文件项. */
    void onItemClicked(BEAN bean);

    /**
     * In AbstractLoader this forwards to the view's onClose().
     */
    void onLoadFinished();

    /** 处理开启 Loading 界面流程. */
    void setLoadingState(boolean isLoading);
    /**
     * In AbstractLoader: listen for media events, show progress, then loadData().
     */
    void refresh();
    /**
     * In AbstractLoader: re-query the source with force_load set.
     */
    void reload();
    int getItemCount();
}
