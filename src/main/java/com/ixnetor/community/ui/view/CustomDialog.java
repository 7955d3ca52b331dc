/*
 * A plain dialog that sets the dialog_tip layout in its constructor, so its views can be found
 * right after creation.
 */
package com.ixnetor.community.ui.view;

import android.app.Dialog;
import android.content.Context;

import com.ixnetor.community.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tip);
    }
}
