/*
 * Passes the invite message and three cancel callbacks to FacebookSignIn.invite on each tap. Two
 * of the callbacks hold the dialog, and one holds this listener.
 */
package com.miritra.connectpipes.plumber.dialogs;

import android.view.View;

import com.facebook.FacebookSignIn;
import com.miritra.connectpipes.plumber.R;

/**
 * The invite button of InviteDialog: logs in through Facebook, lets the user pick friends and
 * sends them the invitation. A cancel at any step is reported through the owner's logs.
 */
class InviteClickListener implements View.OnClickListener {
    /**
     * Kept so that the message string and the callbacks can reach the dialog.
     */
    final InviteDialog owner;

    InviteClickListener(InviteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FacebookSignIn.invite(owner.getString(R.string.invite_message), new LoginCancelCallback(owner),
                new InviteDialogCancelCallback(this), new InviteCancelCallback(owner));
    }
}
