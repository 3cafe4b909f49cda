/*
 * Subclass of UserUsageTask that adds nothing of its own. Its only constructor forwards the
 * context, dialog callback and fragment manager to the superclass.
 */
package com.jaltatia.ecobici.task;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.oauth.UserUsageTask;

public class FlavourUserUsageTask extends UserUsageTask {

    public FlavourUserUsageTask(Context context, ShowDialogCallback showDialogCallback, FragmentManager fragmentManager) {
        super(context, showDialogCallback, fragmentManager);
    }

}
