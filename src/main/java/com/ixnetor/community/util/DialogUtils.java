/*
 * Builds and shows the one-button tip dialog from CustomDialog's layout and returns it so the
 * caller can dismiss it later.
 */
package com.ixnetor.community.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixnetor.community.R;
import com.ixnetor.community.ui.view.CustomDialog;

public class DialogUtils {
    /**
     * Shows a dialog with the title (hidden when null), the message and one button that runs
     * the listener.
     */
    public static CustomDialog showTipDialog(FragmentActivity activity, String title, String message,
                                             boolean cancelable, View.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        // The lookups work right after construction because CustomDialog has already set its
        // content view; the layout must contain the title, message and button ids.
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        // A plain click listener does not close the dialog by itself; the listener must call
        // dismiss if the dialog should go away.
        dialog.findViewById(R.id.button).setOnClickListener(listener);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
