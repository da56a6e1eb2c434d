/*
 * Builds a dialog without a title from the invite layout, wiring the invite button to an
 * InviteClickListener and the close button to dismiss. Each of the two log methods writes one info
 * line under the InviteDialog tag, with its arguments joined by spaces.
 */
package com.miritra.connectpipes.plumber.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.miritra.connectpipes.plumber.R;

/**
 * Offers to invite Facebook friends to the game. The invite button is an InviteClickListener; the
 * answers of its steps are written to the log here.
 */
public class InviteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog's setContentView attaches it.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.invite_dialog_layout, null);
        layout.findViewById(R.id.inviteButton).setOnClickListener(new InviteClickListener(this));
        layout.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    public void logAction(String category, String action) {
        Log.i("InviteDialog", "action " + category + " " + action);
    }

    public void logAdEvent(String category, String action, String label, int value) {
        Log.i("InviteDialog", "event " + category + " " + action + " " + label + " " + value);
    }
}
