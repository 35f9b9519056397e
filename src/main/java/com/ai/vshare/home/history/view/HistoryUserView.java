/*
 * The display contract the presenter drives: a sorted item list, an error state and updates to
 * single avatar rows.
 */
package com.ai.vshare.home.history.view;

import com.ai.vshare.home.shareitem.ShareItem;
import com.dorrorex.bean.AvatarInfo;

import java.util.ArrayList;

public interface HistoryUserView {
   void showItems(ArrayList<ShareItem> items);

   void showError();

   void updateItem(AvatarInfo avatarInfo);
}
