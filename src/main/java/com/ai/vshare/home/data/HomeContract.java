/*
 * Declares the home screen's view operations and the refresh callback through which a presenter
 * reloads transfer data.
 */
package com.ai.vshare.home.data;

import com.ai.vshare.base.mvp.ViewCallback;
import com.dorrorex.bean.ProgressBean;

import java.util.ArrayList;

public interface HomeContract {
  interface HomeView{
    void onDataLoaded(ArrayList<ProgressBean> progressBeans);

    void showEmpty(boolean show);

    void showLoading(boolean loading);
  }

  interface RefreshCallback extends ViewCallback {

    void onRefresh(boolean live);
  }
}
