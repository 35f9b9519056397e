/*
 * Second half of the hint-text swap started by HotspotReceiveFragment.showDelayedHint. Once the
 * fade-out ends it sets the new text, then 250 ms later fades the text in over 500 ms while
 * sliding it from its right-edge offset back to 0.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import com.ai.vshare.animation.AnimatorActions;
import com.ai.vshare.animation.AnimatorChain;

final class TextSwitchEndAction implements AnimatorActions.EndAction {

    final HotspotReceiveFragment fragment;
    final CharSequence text;

    TextSwitchEndAction(HotspotReceiveFragment fragment, CharSequence text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onEnd() {
        fragment.hotspotStateText.setText(text);
        fragment.hotspotStateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorChain.of(fragment.hotspotStateText).animateProperty("alpha", new float[]{0.0F, 1.0F})
                        .animateProperty("translationX", new float[]{fragment.hotspotStateText.getRight(), 0.0F})
                        .setDuration(500L).start();
            }
        }, 250L);
    }
}
