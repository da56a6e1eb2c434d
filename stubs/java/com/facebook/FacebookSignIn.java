// Stands in for the Facebook SDK's sign-in and friend invitation: no account here, so it answers "cancelled" unless a test's own call signs a user in.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookSignIn {

    /** The answer of one step: its result, or the user's cancel. */
    public interface Callback {
        void onResult(Object result);

        void onCancel();
    }

    private static String user;
    private static List<String> friends = new ArrayList<>();

    /** Signs a user with these friends in; a null user signs out. */
    public static void signIn(String name, String... friendNames) {
        user = name;
        friends = new ArrayList<>(Arrays.asList(friendNames));
    }

    /**
     * Logs in, shows the friends dialog, then sends the message to the friends. Each step answers
     * its own callback and a cancel ends the chain: no user cancels the login, no friend the dialog.
     */
    public static void invite(String message, Callback login, Callback friendsDialog, Callback sending) {
        if (user == null) {
            login.onCancel();
            return;
        }
        login.onResult(user);
        if (friends.isEmpty()) {
            friendsDialog.onCancel();
            return;
        }
        friendsDialog.onResult(new ArrayList<>(friends));
        sending.onResult(user + " -> " + friends + ": " + message);
    }
}
