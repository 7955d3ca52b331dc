/*
 * Shows a short toast from the application context, so no activity is needed.
 */
package com.ixnetor.community.util;

import android.widget.Toast;

import com.ixnetor.community.App;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show();
    }
}
