/*
 * Facebook login callback that ignores results. On cancel it records the event twice on the invite
 * dialog: once as an ad event and once as an action.
 */
package com.miritra.connectpipes.plumber.dialogs;

/**
 * Called, when user cancels Facebook login.
 */
class LoginCancelCallback implements com.facebook.FacebookSignIn.Callback {
    final InviteDialog dialog;

    LoginCancelCallback (InviteDialog dialog) {
        this.dialog = dialog;
    }

    public void onResult(Object o) {

    }

    public void onCancel() {
        dialog.logAdEvent("Facebook", "login", "cancel", 1);
        dialog.logAction("login", "cancel");
    }
}
