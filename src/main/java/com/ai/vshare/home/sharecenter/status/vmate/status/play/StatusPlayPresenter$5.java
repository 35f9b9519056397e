package com.ai.vshare.home.sharecenter.status.vmate.status.play;

/**
 * Pull-to-refresh of the player: reloads the list without asking the user; LoadCallbackAdapter
 * puts the new items in place and stops the spinner.
 */
final class StatusPlayPresenter$5 implements Runnable {
    private final StatusPlayPresenter presenter;

    StatusPlayPresenter$5(StatusPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.action.checkPermissionSilently(new LoadCallbackAdapter(presenter));
    }
}
