/*
 * Implementers show the given DialogFragment under the given tag.
 */
package com.jaltatia.ecobici.util;

import androidx.fragment.app.DialogFragment;

public interface ShowDialogCallback {
    void showDialog(DialogFragment dialogFragment, String tag);
}
