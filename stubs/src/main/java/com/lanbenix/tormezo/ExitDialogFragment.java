// Stand-in for the app's ad module (com.lanbenix.tormezo): the dialog asking whether to leave the app.
package com.lanbenix.tormezo;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** "Exit the app?" with OK, which runs the exit listener, and Cancel, which only closes the dialog. */
public class ExitDialogFragment extends DialogFragment {

    private Runnable onExitListener;

    public void setOnExitListener(Runnable onExitListener) {
        this.onExitListener = onExitListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("Exit the app?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onExitListener.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
