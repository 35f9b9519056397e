/*
 * Declares the callback that an animation chain runs after its animator set ends.
 */
package com.ai.vshare.animation;

public final class AnimatorActions {

    public interface EndAction {
        void onEnd();
    }

}
