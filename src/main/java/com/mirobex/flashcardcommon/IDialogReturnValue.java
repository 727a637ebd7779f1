package com.mirobex.flashcardcommon;

import android.app.Dialog;

/**
 * Implemented by activities that host the app's dialogs. which is a button constant or the
 * chosen row position; tag is the dialog fragment's tag.
 */
public interface IDialogReturnValue {
    void OnReturnValue(Dialog dlg, int which, String tag);
}
