package com.miritra.connectpipes.plumber.dialogs;

import android.util.Log;

/**
 * Invite cancel callback implementation.
 * Called when user cancels sending invitation to friends.
 */
class InviteCancelCallback implements com.facebook.FacebookSignIn.Callback {
    final InviteDialog dialog;

    InviteCancelCallback (InviteDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Does nothing; only a cancel is reported.
     */
    public void onResult(Object o) {

    }

    /**
     * Writes to logcat and to the dialog's action log.
     */
    public void onCancel() {
        Log.i("Invite", "cancel");
        dialog.logAction("invite", "cancel");
    }
}
