/*
 * A dialog fragment showing a spinning ProgressDialog with a wait message until dismissed.
 */
package raldano.makeupart.Progress_bar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/** The "please wait" dialog shown while the sticker list is fetched: show(fragmentManager, tag), then dismiss(). */
public class ProgressHelper extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        // Not cancellable, so Back and outside taps leave it up until dismiss is called.
        setCancelable(false);
        return progressDialog;
    }
}
