/*
 * Builds the app's alert dialogs as DialogFragments. The title, message, button and icon resources
 * and an optional route action are stored in the fragment arguments, while click listeners are
 * held only in fields. Every public factory delegates to AlertDialogFragment.newInstance; some
 * then set cancelability or add a route action to the arguments, and the caller shows the returned
 * fragment. When the dialog is built, onCreateDialog reads the arguments back. For a route action
 * it replaces both buttons' listeners with callbacks that find the MapFragment in R.id.container
 * and call its save, cancel or detail method.
 */
package com.jaltatia.ecobici.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.fragment.MapFragment;

/**
 * Builds the app's alert dialogs. Each method returns a DialogFragment for the caller to show.
 */
public class FlavourDialogUtils {

    /**
     * Not cancelable and without buttons: the app cannot be used.
     */
    public static DialogFragment showBlockedPopUp(Context context, String text) {
        // Zero for both button resources means onCreateDialog adds no buttons, and zero for the
        // icon means no icon is set.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(context.getString(R.string.app_name),
                text, 0, null, 0, null, 0);
        // With no buttons and cancelling turned off, back and outside taps do nothing, so only
        // code can close this dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Not cancelable; the only button is the update.
     */
    public static DialogFragment showForceUpdate(Context context, String text,
                                                 DialogInterface.OnClickListener updateListener) {
        // The update listener lives only in a field. Because a listener was given, a recreated
        // copy of this dialog dismisses itself in onCreate.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(context.getString(R.string.dialog_force_update),
                text, R.string.dialog_update, updateListener, 0, null, 0);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Left cancelable, so back or an outside tap closes it without calling either listener.
     * onCancel still calls routeAction, which does nothing because no action is set.
     */
    public static DialogFragment showUpdateAvailablePopUp(Context context, String text,
                                                          DialogInterface.OnClickListener updateListener,
                                                          DialogInterface.OnClickListener laterListener) {
        return AlertDialogFragment.newInstance(context.getString(R.string.dialog_update_available),
                text, R.string.dialog_update, updateListener, R.string.dialog_later, laterListener, 0);
    }

    /**
     * okListener may be null. Then OK only closes the dialog, ARG_HAS_LISTENERS is false, and the
     * dialog survives recreation.
     */
    public static DialogFragment showMessage(Context context, String text,
                                             DialogInterface.OnClickListener okListener) {
        return AlertDialogFragment.newInstance(context.getString(R.string.app_name),
                text, R.string.ok, okListener, 0, null, 0);
    }

    /**
     * Title and message both come from string resources. With the null retryListener that
     * UtilsMain passes, Retry only closes the dialog.
     */
    public static DialogFragment showNoConnectionPopUp(Context context,
                                                       DialogInterface.OnClickListener retryListener) {
        return AlertDialogFragment.newInstance(context.getString(R.string.dialog_no_connection),
                context.getString(R.string.dialog_no_connection_message),
                R.string.dialog_retry, retryListener, 0, null, 0);
    }

    /**
     * title may be null, and so may either listener: a button without one only closes the dialog.
     */
    public static DialogFragment showAlertWithPositiveAndNegativeAndIcon(String title, String message,
                                                                         boolean cancelable,
                                                                         int positiveRes,
                                                                         DialogInterface.OnClickListener positiveListener,
                                                                         int negativeRes,
                                                                         DialogInterface.OnClickListener negativeListener,
                                                                         int iconRes) {
        // Passing 0 for either button or the icon leaves it out, because onCreateDialog skips zero
        // resources.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, positiveRes,
                positiveListener, negativeRes, negativeListener, iconRes);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static DialogFragment showAlertWithPositiveButton(String message, boolean cancelable,
                                                             int positiveRes,
                                                             DialogInterface.OnClickListener positiveListener) {
        // A null title makes onCreateDialog skip setTitle, so the dialog shows only the message
        // and one button.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(null, message, positiveRes,
                positiveListener, 0, null, 0);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The second argument is a format argument of dialog_incidence_reported. OK has no listener,
     * so the dialog is kept across recreation.
     */
    public static DialogFragment incidenceReportedDialog(Context context, String ticketNumber) {
        return AlertDialogFragment.newInstance(context.getString(R.string.report_problem),
                context.getString(R.string.dialog_incidence_reported, ticketNumber),
                R.string.ok, null, 0, null, 0);
    }

    /**
     * titleRes is resolved to text here, so the arguments hold the title string, not the resource
     * id.
     */
    public static DialogFragment incidenceNotReportedDialog(Context context, String ticketNumber, int titleRes) {
        return AlertDialogFragment.newInstance(context.getString(titleRes),
                context.getString(R.string.dialog_incidence_not_reported, ticketNumber),
                R.string.ok, null, 0, null, 0);
    }

    public static DialogFragment incidenceErrorDialog(Context context) {
        return AlertDialogFragment.newInstance(context.getString(R.string.report_problem),
                context.getString(R.string.dialog_incidence_error),
                R.string.ok, null, 0, null, 0);
    }

    /**
     * OK saves the route recorded for chronoTime milliseconds through the MapFragment shown in
     * R.id.container; cancel, or backing out, tells it the user declined.
     */
    public static DialogFragment saveRouteDialog(String title, String message, int okRes, int cancelRes,
                                                 long chronoTime) {
        // Both listeners are null, so ARG_HAS_LISTENERS is false and the dialog is not dismissed
        // on recreation. Its buttons get their behaviour from the action in onCreateDialog
        // instead.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, okRes, null,
                cancelRes, null, 0);
        // getArguments() is the Bundle newInstance just set, so the action added here is saved and
        // restored along with the texts.
        dialog.getArguments().putInt(AlertDialogFragment.ARG_ACTION, AlertDialogFragment.ACTION_SAVE_ROUTE);
        // Stored as a long; routeAction reads it back with getLong and passes it to
        // saveRoutePressed.
        dialog.getArguments().putLong(AlertDialogFragment.ARG_CHRONO_TIME, chronoTime);
        return dialog;
    }

    /**
     * OK opens the detail of the route just saved, through the MapFragment in R.id.container.
     */
    public static DialogFragment routeDetailDialog(String title, String message, int okRes, int cancelRes) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, okRes, null,
                cancelRes, null, 0);
        // For this action, cancel and backing out reach routeAction with accepted false, which it
        // ignores.
        dialog.getArguments().putInt(AlertDialogFragment.ARG_ACTION, AlertDialogFragment.ACTION_ROUTE_DETAIL);
        return dialog;
    }

    /**
     * The texts, button and icon resources and the route action live in the arguments, so the
     * dialog is rebuilt after a recreation. Listeners handed in by the caller cannot be kept: a
     * recreated dialog that had one closes itself, and its host shows it again when needed.
     */
    public static class AlertDialogFragment extends DialogFragment {

        /**
         * Argument keys. Each value is written by newInstance or a route factory and read back in
         * onCreate, onCreateDialog or routeAction.
         */
        static final String ARG_TITLE = "title";
        static final String ARG_MESSAGE = "message";
        static final String ARG_POSITIVE = "positive";
        static final String ARG_NEGATIVE = "negative";
        static final String ARG_ICON = "icon";
        static final String ARG_HAS_LISTENERS = "hasListeners";
        static final String ARG_ACTION = "action";
        static final String ARG_CHRONO_TIME = "chronoTime";

        /**
         * Zero, which getInt returns for a missing key, means no route action.
         */
        static final int ACTION_SAVE_ROUTE = 1;
        static final int ACTION_ROUTE_DETAIL = 2;

        /**
         * Set only by newInstance and not saved, so these are null on a fragment the framework
         * recreates.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * The framework recreates fragments through a public no-argument constructor; everything
         * it needs then comes from the arguments.
         */
        public AlertDialogFragment() {
        }

        static AlertDialogFragment newInstance(String title, String message,
                                               int positiveRes, DialogInterface.OnClickListener positiveListener,
                                               int negativeRes, DialogInterface.OnClickListener negativeListener,
                                               int iconRes) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putInt(ARG_POSITIVE, positiveRes);
            args.putInt(ARG_NEGATIVE, negativeRes);
            args.putInt(ARG_ICON, iconRes);
            // Lets onCreate tell, after recreation, that the dialog depended on listener fields
            // that are now gone.
            args.putBoolean(ARG_HAS_LISTENERS, positiveListener != null || negativeListener != null);
            dialog.setArguments(args);
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // savedInstanceState is non-null only on recreation. setShowsDialog(false) keeps the
            // fragment from showing a dialog, and dismissAllowingStateLoss removes it even if
            // state has already been saved.
            if (savedInstanceState != null && requireArguments().getBoolean(ARG_HAS_LISTENERS)) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = args.getString(ARG_TITLE);
            // A null title, as showAlertWithPositiveButton passes, leaves the dialog without a
            // title.
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(args.getString(ARG_MESSAGE));
            if (args.getInt(ARG_ICON) != 0) {
                builder.setIcon(args.getInt(ARG_ICON));
            }

            DialogInterface.OnClickListener positive = positiveListener;
            DialogInterface.OnClickListener negative = negativeListener;
            // The replacement listeners read only the arguments and look up the MapFragment when
            // clicked, so they also work on a recreated fragment.
            if (args.getInt(ARG_ACTION) != 0) {
                positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routeAction(true);
                    }
                };
                negative = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routeAction(false);
                    }
                };
            }

            // A zero resource means no button. For example, showBlockedPopUp passes 0 for both
            // buttons, so its dialog has none.
            if (args.getInt(ARG_POSITIVE) != 0) {
                builder.setPositiveButton(args.getInt(ARG_POSITIVE), positive);
            }
            if (args.getInt(ARG_NEGATIVE) != 0) {
                builder.setNegativeButton(args.getInt(ARG_NEGATIVE), negative);
            }
            return builder.create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            // Back or an outside tap counts as declining, the same as the cancel button. Dialogs
            // set not cancelable do not get here from those gestures.
            routeAction(false);
        }

        /**
         * Hands the answer to a route dialog to the MapFragment in R.id.container. Other dialogs,
         * and a container holding another fragment, are left alone.
         */
        private void routeAction(boolean accepted) {
            // The MapFragment is found at answer time rather than kept, so the answer goes to
            // whichever map fragment is shown when the user responds.
            MapFragment mapFragment = findMapFragment();
            int action = requireArguments().getInt(ARG_ACTION);
            if (mapFragment == null) {
                return;
            }
            // For example, on a save-route dialog OK calls saveRoutePressed(chronoTime), while
            // cancel or back calls cancelSaveRoutePressed. On a route-detail dialog only OK acts.
            if (action == ACTION_SAVE_ROUTE) {
                if (accepted) {
                    mapFragment.saveRoutePressed(requireArguments().getLong(ARG_CHRONO_TIME));
                } else {
                    mapFragment.cancelSaveRoutePressed();
                }
            } else if (action == ACTION_ROUTE_DETAIL && accepted) {
                mapFragment.showRouteDetailPressed();
            }
        }

        /**
         * The fragment shown in R.id.container, when it is a MapFragment; otherwise null.
         */
        private MapFragment findMapFragment() {
            // Without an activity there is no fragment manager to search, so no map is found.
            if (getActivity() == null) {
                return null;
            }
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            // instanceof is false for null, so an empty container also yields null.
            return fragment instanceof MapFragment ? (MapFragment) fragment : null;
        }
    }
}
