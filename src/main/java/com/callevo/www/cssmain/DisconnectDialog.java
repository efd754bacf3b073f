package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Modal notice shown while the server cannot be reached. The caller polls the connection and
 * dismisses it from its timer thread; Dialog.dismiss() posts to the dialog's own looper when
 * called from another thread. The words are fixed, as captions need the server.
 */
public class DisconnectDialog extends AlertDialog {

    public DisconnectDialog(Context context, boolean blnCancelable) {
        super(context);
        setTitle("Connection Error");
        setMessage("The connection to the server is lost. Reconnecting...");
        setCancelable(blnCancelable);
    }
}
