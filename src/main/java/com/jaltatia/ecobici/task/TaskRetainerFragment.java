/*
 * Keeps an AsyncTask alive across activity recreation by holding it in a fragment retained with
 * setRetainInstance. runTask stores the task and executes it. Each time the fragment attaches, it
 * takes the host as ShowDialogCallback if the host implements it, passes that callback to the task
 * if the task accepts one, and asks the task to show its progress dialog again. onDetach clears
 * the callback in both places, so between detach and the next attach the task holds no reference
 * to the old host.
 */
package com.jaltatia.ecobici.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.util.ShowDialogCallback;

public class TaskRetainerFragment extends Fragment{
    AsyncTask task;
    public static final String FRAGMENT_TAG = "TaskRetainerFragment";
    ShowDialogCallback showDialogCallback;

    /**
     * Contract for a host that forwards task starts and completion to this fragment, and exposes
     * the dialog callback.
     */
    public interface RunTask {
        void runTask(AsyncTask task);
        void runTaskWithString(AsyncTask task,String... args);
        void onFinish();
        ShowDialogCallback getShowDialogCallback();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ShowDialogCallback){
            showDialogCallback = (ShowDialogCallback) context;
        }
        // On the first attach no task has been started yet, so both instanceof checks fail on null
        // and are skipped.
        if(task instanceof CallbackSetterInterface){
            ((CallbackSetterInterface)task).setCallback(showDialogCallback);
        }

        if(task instanceof ShowProgressDialogInterface){
            ((ShowProgressDialogInterface)task).showProgressDialog();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the running task across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the callback here stops the task from calling into a host that is being
        // destroyed.
        showDialogCallback = null;
        if(task instanceof CallbackSetterInterface){
            ((CallbackSetterInterface)task).setCallback(null);
        }

    }

    @SuppressWarnings("unchecked")
    public void runTask(AsyncTask task){
        this.task = task;

        // An AsyncTask instance may be executed only once, so each call needs a new task.
        task.execute();
    }

    @SuppressWarnings("unchecked")
    public void runTask(AsyncTask<String,String,String> task,String... elements){

        this.task = task;

        task.execute(elements);
    }

    public void onFinish()
    {
    }

    /**
     * Returns null while the fragment is detached, or when the host does not implement
     * ShowDialogCallback.
     */
    public ShowDialogCallback getShowDialogCallback() {
        return showDialogCallback;
    }
}
