/*
 * Adds an optional dismissal callback to a Material bottom sheet dialog fragment.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet that tells its listener when it is dismissed.
 */
public class CancelListenerBottomSheetFragment extends BottomSheetDialogFragment {
    public interface onListDismissed {
        void onDismissed();
    }

    private onListDismissed cancelListener;

    public void setCancelListener(onListDismissed cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal, whichever way the sheet was closed; with no listener set,
        // nothing happens.
        if (cancelListener != null)
            cancelListener.onDismissed();
    }
}
