package com.ai.vshare.function.clean.presenter;

import com.dorrorex.junkclean.scan2.CleanManager;

/**
 * Runnable that starts the clean run through CleanManager when it is executed or posted.
 */
public final class JunkCleanViewPresenter$1 implements Runnable {
    final JunkCleanViewPresenter presenter;

    public JunkCleanViewPresenter$1(JunkCleanViewPresenter junkCleanViewPresenter) {
        this.presenter = junkCleanViewPresenter;
    }

    @Override
    public final void run() {
        CleanManager.clean();
    }
}
