/*
 * Facebook callback for the friends dialog. A result is ignored, and a cancel is logged as an ad
 * event through the listener's owner.
 */
package com.miritra.connectpipes.plumber.dialogs;

/**
 * Called when the dialog with friends is cancelled.
 */
class InviteDialogCancelCallback implements com.facebook.FacebookSignIn.Callback {
    final InviteClickListener listener;

    InviteDialogCancelCallback (InviteClickListener listener) {
        this.listener = listener;
    }

    public void onResult(Object o) {
    }

    public void onCancel() {
        listener.owner.logAdEvent("Facebook", "invite cancel from dialog", null, 1);
    }
}
