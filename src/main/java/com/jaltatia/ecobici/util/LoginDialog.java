package com.jaltatia.ecobici.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.FlavourIncidenceTask;
import com.jaltatia.ecobici.task.FlavourUserUsageTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Username and password dialog. On OK it runs either an incidence task or a user usage task
 * through the hosting activity. The activity must implement ShowDialogCallback and
 * TaskRetainerFragment.RunTask, or the casts fail.
 */
public class LoginDialog extends DialogFragment implements DialogInterface.OnClickListener {
  private static final int BEHAVIOUR_BASIC = 0;
  private static final int BEHAVIOUR_TYPE_INCIDENCE = 1;
  private static final int BEHAVIOUR_TYPE_INCIDENCE_AND_JSON = 2;
  private static final int BEHAVIOUR_TYPE_BLOCK_CARD = 3;


  // Argument keys to give the information received to the dialog
  public static final String ARG_TYPE_INCIDENT = "ARG_TYPE_INCIDENT";
  public static final String ARG_JSON_OBJECT = "ARG_JSON_OBJECT";
  public static final String ARG_ERROR = "ARG_ERROR";
  public static final String ARG_BEHAVIOUR = "ARG_BEHAVIOUR";

  JSONObject incidence;
  // If the behaviour is incidence with JSON the login dialog will have error checking
  // (changing the views)
  int behaviour;
  private Dialog dialog;
  EditText userET;
  EditText passwordET;
  private String password;
  private String username;
  private Context context;
  String typeIncident;
  boolean error;

  // Listener to know if cancel was pressed or ok  in a dialog
  private DialogInterface.OnClickListener blockCardPositiveAction = new
    DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int choice) {

      FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(), context,
                                                            (ShowDialogCallback) context,
                                                            (TaskRetainerFragment.RunTask) context);

      TaskRetainerFragment.RunTask runner = (TaskRetainerFragment.RunTask) context;
      runner.runTaskWithString(task, username, password, "INC_BLOCK_CARD");
    }
  };
  private DialogInterface.OnClickListener blockCardNegativeAction = new
    DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int choice) {
        dialog.dismiss();
      }
    };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is only non-null when the dialog was built through newInstance. An empty JSON
    // string and unparsable JSON both leave incidence null.
    typeIncident = getArguments().getString(ARG_TYPE_INCIDENT);
    String jsonString = getArguments().getString(ARG_JSON_OBJECT);
    if (jsonString != null && jsonString.length() > 0) {
      try {
        incidence = new JSONObject(jsonString);
      } catch (JSONException e) {
        incidence = null;
      }
    }
    // Absent in the one-argument newInstance, so Bundle.getBoolean returns false.
    error = getArguments().getBoolean(ARG_ERROR);
    behaviour = getArguments().getInt(ARG_BEHAVIOUR);
  }

  /**
   * Selects behaviour 2, incidence with JSON and error display. A null incidence is stored as "",
   * which onCreate treats as no incidence. behaviour travels in the arguments, so each dialog keeps
   * its own, also when it is restored.
   */
  public static LoginDialog newInstance(String typeIncident, JSONObject incidence, boolean error) {
    int behaviour = BEHAVIOUR_TYPE_INCIDENCE_AND_JSON;
    String incidenceString = "";
    if (incidence != null) {
      incidenceString = incidence.toString();
    }

    Bundle args = new Bundle();
    args.putString(ARG_TYPE_INCIDENT, typeIncident);
    args.putString(ARG_JSON_OBJECT, incidenceString);
    args.putBoolean(ARG_ERROR, error);
    args.putInt(ARG_BEHAVIOUR, behaviour);

    LoginDialog dialog = new LoginDialog();
    dialog.setArguments(args);
    return dialog;
  }

  public static LoginDialog newInstance(String typeIncident) {
    // Only "LOGIN_BLOCK_CARD" selects behaviour 3. Every other type, including "LOGIN" and
    // "LOGIN_USAGE", gives 1. A null type throws here.
    int behaviour;
    if (typeIncident.equals("LOGIN_BLOCK_CARD")) {
      behaviour = BEHAVIOUR_TYPE_BLOCK_CARD;
    } else {
      behaviour = BEHAVIOUR_TYPE_INCIDENCE;
    }

    Bundle args = new Bundle();
    args.putString(ARG_TYPE_INCIDENT, typeIncident);
    args.putInt(ARG_BEHAVIOUR, behaviour);

    LoginDialog dialog = new LoginDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // inflate the layout for this dialog
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.accounts_dialog,
                                                        null);
    userET = v.findViewById(R.id.login_name);
    passwordET = v.findViewById(R.id.login_password);

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    dialog = new AlertDialog.Builder(getActivity())
      .setView(v)
      .setTitle(R.string.dialog_login_title)
      // Add action buttons
      .setPositiveButton(R.string.dialog_login_btn_ok, this)
      .setNegativeButton(R.string.dialog_login_btn_ko, this)
      .create();

    // Only behaviour 2 shows the error label and wires the watchers that hide it.
    if (behaviour == BEHAVIOUR_TYPE_INCIDENCE_AND_JSON) {
      TextView errorTV = v.findViewById(R.id.error);
      if (error) {
        errorTV.setVisibility(View.VISIBLE);
      } else {
        errorTV.setVisibility(View.GONE);
      }
      // Listener for the user and password information to detect if the user start typing in this
      // field to hide the previous login error
      userET.addTextChangedListener(onchangeText(errorTV));
      passwordET.addTextChangedListener(onchangeText(errorTV));
    }
    return dialog;
  }

  // if positive button is clicked run the incidence task or the user usage task
  // with the entered username and password
  @Override
  public void onClick(DialogInterface dialog, int choice) {
    // Only the positive button does work. The negative one falls to default and AlertDialog closes
    // itself.
    switch (choice) {
      case DialogInterface.BUTTON_POSITIVE:
        UtilsMain.hideKeyboard(getView(), getActivity());
        password = passwordET.getText().toString();
        username = userET.getText().toString();
        // Stored for the block-card listeners, which read context, username and password.
        context = getActivity();
        Log.d("lgnempty", "Login click OK: behaviour:" + behaviour);
        // Behaviours 1 and 2 send the credentials with typeIncident, behaviour 3 blocks the card.
        // Behaviour 0 runs the usage task with credentials only.
        if (behaviour == BEHAVIOUR_TYPE_INCIDENCE || behaviour == BEHAVIOUR_TYPE_INCIDENCE_AND_JSON) {
          FlavourIncidenceTask task = new FlavourIncidenceTask(getFragmentManager(), getActivity(),
                                                                incidence,
                                                                (ShowDialogCallback)getActivity(),
                                                                (TaskRetainerFragment.RunTask)getActivity());

          TaskRetainerFragment.RunTask runner = (TaskRetainerFragment.RunTask)getActivity();
          runner.runTaskWithString(task, username, password, typeIncident);
        } else if (behaviour == BEHAVIOUR_TYPE_BLOCK_CARD) {
          blockCardPositiveAction.onClick(dialog, choice);
        } else {
          // Check user credentials and retrieve usage

          FlavourUserUsageTask task = new FlavourUserUsageTask(getActivity(), (ShowDialogCallback)getActivity(),
                                                                getFragmentManager());
          ((TaskRetainerFragment.RunTask)getActivity()).runTaskWithString(task,
                                                                          username,
                                                                          password);
        }
        break;
      default:
        break;
    }
  }

    /* Listener that is used when you start writing in the login information field
    (username or password), the red error label will disappear */

  private TextWatcher onchangeText(final TextView errorTV) {
    return new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (errorTV != null) {
          errorTV.setVisibility(View.GONE);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    };
  }
}
