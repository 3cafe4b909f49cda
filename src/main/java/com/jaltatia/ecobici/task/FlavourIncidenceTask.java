/*
 * Subclass of IncideceTask that adds no behaviour of its own. Each constructor passes its
 * arguments straight to the matching superclass constructor. One supplies an incidence JSON to
 * send, and the other keeps the superclass's default empty JSON object.
 */
package com.jaltatia.ecobici.task;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.jaltatia.ecobici.util.ShowDialogCallback;

import org.json.JSONObject;

public class FlavourIncidenceTask extends IncideceTask {
    public FlavourIncidenceTask(FragmentManager fragmentManager, Context context, JSONObject incidence, ShowDialogCallback showDialogCallback, TaskRetainerFragment.RunTask runTask) {
        super(fragmentManager, context, incidence, showDialogCallback, runTask);
    }

    public FlavourIncidenceTask(FragmentManager fragmentManager, Context context,  ShowDialogCallback showDialogCallback, TaskRetainerFragment.RunTask runTask) {
        super(fragmentManager, context, showDialogCallback, runTask);
    }
}
