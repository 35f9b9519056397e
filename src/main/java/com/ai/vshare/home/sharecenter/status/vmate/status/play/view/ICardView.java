package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.content.Context;
import android.view.View;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.adapter.PositionedItem;

/**
 * A page of the status player, as PlayAdapter creates, binds and attaches it.
 */
public interface ICardView {
    View getView();

    int getCardType();

    void onCreate(Context context);

    void onBind(StatusItem item, PositionedItem positioned);

    void onUnbind(PositionedItem positioned);

    void onViewAttachedToWindow();

    void onViewDetachedFromWindow();
}
