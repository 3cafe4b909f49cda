/*
 * Lost-card report screen. It inflates the card form, adds a second surname field, and on send
 * validates the email and checks connectivity. It then builds a JSON incidence with LostCard and
 * either runs an IncideceTask at once for a logged-in user or opens a LoginDialog carrying the
 * same JSON. It replaces the parent's onCreateView without calling it, so it assigns the shared
 * protected field references itself. The parent's typeface step is not run on this path. The bus
 * registration made here is undone by the inherited onDestroy.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.IncideceTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.LostCard;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.ArrayList;

import org.json.JSONObject;

public class InLostCardFragment extends InLostCardMainFragment {

    /**
     * Exists only in this subclass; its text is the fourth argument to LostCard.prepareIncidence.
     */
    protected EditText idSecondName;

    public InLostCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in the inherited onDestroy of InLostCardMainFragment.
        BusProvider.getInstance().register(this);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.incidence_card, container, false);

        TextView sendButton = view.findViewById(R.id.incidence_send);

        idEmail = view.findViewById(R.id.id_email);
        idName = view.findViewById(R.id.id_name);
        idFirstName = view.findViewById(R.id.id_first_name);
        idSecondName = view.findViewById(R.id.id_second_name);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is validated; the three name fields may be empty and are sent as
                // typed, untrimmed.
                boolean validMail = MixUtils.isValidEmail(idEmail.getText().toString());

                if (validMail) {
                    if ( UtilsMain.isOnline(getActivity())) {

                        // Constructed with the activity before the static LostCard helpers below
                        // are used.
                        new LostCard(getActivity());

                        LostCard.Incidence incidence = LostCard.prepareIncidence(idEmail.getText().toString(),
                                idName.getText().toString(),
                                idFirstName.getText().toString(),
                                idSecondName.getText().toString());
                        // The same JSON object feeds either the task or the login dialog,
                        // depending on the login flag read next.
                        JSONObject json = LostCard.writeJSON(incidence);

                        // if user is logged, execute the task straight away
                        if(SharedPreferencesUtils.getUserIsLogged(getActivity())) {
                            // The host activity must implement ShowDialogCallback and
                            // TaskRetainerFragment.RunTask, or these casts throw
                            // ClassCastException.
                            IncideceTask task = new IncideceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));

                            // Started directly with two empty strings and the type tag, rather
                            // than handed to the activity's runTaskWithString as the other report
                            // screens do.
                            task.execute("","",TYPE_INCIDENT);

                        } else {
                            // if user is NOT logged, show dialog
                            LoginDialog dialog = LoginDialog.newInstance(TYPE_INCIDENT, json, false);
                            // The dialog gets the same type tag and JSON as the task would; the
                            // login flag is read again right after show returns.
                            dialog.show(getActivity().getSupportFragmentManager(),"login dialog");
                            // check again whether the user is logged in
                            if(SharedPreferencesUtils.getUserIsLogged(getActivity())) {
                                IncideceTask task = new IncideceTask(getFragmentManager(),getActivity(),json,(ShowDialogCallback) getActivity(),((TaskRetainerFragment.RunTask)getActivity()));
                                task.execute("","",TYPE_INCIDENT);
                            }
                        }

                    } else
                        UtilsMain.showNoConnectionDialog((AppCompatActivity) getActivity());

                } else {
                    // With an invalid email nothing is built or sent, and the field shows both an
                    // error and a replacement hint.
                    idEmail.setError(getActivity().getResources().getString(R.string.wrong_email_alert));
                    idEmail.setHint(getActivity().getResources().getString(R.string.wrong_email_mg));
                }

            }
        });


        return view;
    }
}
