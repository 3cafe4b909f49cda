/*
 * Form for sending a free-text comment as an incident. On send, a blank comment gets an error and
 * an offline device gets the no-connection dialog. Otherwise the text is turned into JSON by
 * Comments.prepareIncidence and Comments.writeJSON. For a logged-in user, a FlavourIncidenceTask
 * runs through the host activity's runTaskWithString; otherwise a LoginDialog is shown with the
 * incident type and the JSON. The host must implement ShowDialogCallback and
 * TaskRetainerFragment.RunTask.
 */
package com.jaltatia.ecobici.fragment.incidence;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.task.FlavourIncidenceTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.LoginDialog;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;
import com.jaltatia.ecobici.util.incidence.Comments;

import org.json.JSONObject;

public class InCommentsFragment extends Fragment {

    private final String TYPE_INCIDENT="INC_COMMENT";
	private EditText comment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BusProvider.getInstance().register(this);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.incidence_comments, container, false);			
		TextView send = layout.findViewById(R.id.incidence_send);
		comment = layout.findViewById(R.id.comment);	
		send.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
				
				// Whitespace-only text counts as empty and only sets an error and a hint.
				if(comment.getText().toString().trim().equals("")){
					comment.setError(getActivity().getResources().getString(R.string.empty_comment_alert));
					comment.setHint(getActivity().getResources().getString(R.string.empty_comment_mg));
				}		
				else{
					// Connectivity is checked before login, so an offline user never sees the
					// login dialog.
					if(UtilsMain.isOnline(getActivity())){
					    Comments.Incidence com = Comments.prepareIncidence(comment.getText().toString());
						JSONObject jsonObject;
						jsonObject=Comments.writeJSON(com);

						// Login state is read from shared preferences at the moment of the tap.
						if (SharedPreferencesUtils.getUserIsLogged(getActivity())){
							// The task is handed to the activity to run rather than started here.
							// TYPE_INCIDENT is the last string argument.
							FlavourIncidenceTask mConnectionInc = new FlavourIncidenceTask(getFragmentManager(),getActivity(),jsonObject,((ShowDialogCallback)getActivity()),((TaskRetainerFragment.RunTask) getActivity()));
							((TaskRetainerFragment.RunTask) getActivity()).runTaskWithString(mConnectionInc,"", "", TYPE_INCIDENT);
							}
						else {
							// The dialog is given the incident type, the prepared JSON and false.
							LoginDialog loginDialog = LoginDialog.newInstance(TYPE_INCIDENT, jsonObject, false);
							loginDialog.show(getActivity().getSupportFragmentManager(), "login dialog");
							if(SharedPreferencesUtils.getUserIsLogged(getActivity())){
								FlavourIncidenceTask mConnectionInc = new FlavourIncidenceTask(getFragmentManager(),getActivity(),jsonObject,((ShowDialogCallback)getActivity()),((TaskRetainerFragment.RunTask) getActivity()));
								((TaskRetainerFragment.RunTask) getActivity()).runTaskWithString(mConnectionInc,"", "", TYPE_INCIDENT);
								}
							}
					}
					else {
						UtilsMain.showNoConnectionDialog((AppCompatActivity) getActivity());
						}
				}
			}
		});	
		
		//Font
        String family = getResources().getString(R.string.font_regular);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + family);
		
		comment.setTypeface(tf);		
		
		return layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override	
	public void onDestroy() {
        super.onDestroy();
		// Pairs with the register call in onCreateView.
		BusProvider.getInstance().unregister(this);
	}

}
