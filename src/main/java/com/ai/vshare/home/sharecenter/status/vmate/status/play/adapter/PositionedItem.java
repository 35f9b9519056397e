/*
 * Exposes a holder's current adapter position to the card bound to it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.adapter;

public interface PositionedItem {
    /**
     * 由RecyclerView.ViewHolder自身的getPosition()实现
     */
    int getPosition();
}
