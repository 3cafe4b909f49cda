/*
 * Routes a navigation-drawer selection to its outcome: some items create a fragment that then
 * replaces the container content, others start a task, open a login or logout dialog, or call into
 * MainActivity. In the branches that need them, the code casts the context to MainActivity,
 * AppCompatActivity, ShowDialogCallback and TaskRetainerFragment.RunTask, so the host activity has
 * to be all of these. Apart from an exception, the drawer is closed at the end whatever the item.
 */
package com.jaltatia.ecobici.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.jaltatia.ecobici.MainActivity;
import com.jaltatia.ecobici.R;
import com.jaltatia.ecobici.fragment.AboutFragment;
import com.jaltatia.ecobici.fragment.FlavorMapFragment;
import com.jaltatia.ecobici.fragment.RoutesFragment;
import com.jaltatia.ecobici.fragment.StationsFragment;
import com.jaltatia.ecobici.fragment.TutorialSlideFlavourFragment;
import com.jaltatia.ecobici.fragment.incidence.FlavourIncidenceMainFragment;
import com.jaltatia.ecobici.task.FlavourIncidenceTask;
import com.jaltatia.ecobici.task.FlavourUserUsageTask;
import com.jaltatia.ecobici.task.TaskRetainerFragment;

/**
 * TAG is the class's full name, used by the debug logs in displayFragment.
 */
public class MenuNavigation {  private static final String TAG = MenuNavigation.class.getName();

  /**
   * fragment is input as well as a working variable: items that do not assign it keep the caller's
   * value, so with null they only close the drawer, while a non-null value would still be shown.
   */
  public static void displayFragment(final Activity context, int itemId, Fragment fragment,
                                     DrawerLayout mDrawerLayout, NavigationView mNavigationView) {
    switch (itemId) {
      case R.id.nav_users:
        Log.d(TAG, "displayView: Constants.USERS");
        // A logged-in user gets the usage task at once with empty credentials; otherwise the
        // LOGIN_USAGE dialog asks for them, and LoginDialog gives that type its incidence
        // behaviour, not block card.
        if (SharedPreferencesUtils.getUserIsLogged(context)) {
          FragmentManager fragmentManager = ((MainActivity) context)
            .getSupportFragmentManager();
          TaskRetainerFragment.RunTask runner = (TaskRetainerFragment.RunTask) context;
          runner.runTaskWithString(new FlavourUserUsageTask(context,
                                                            (ShowDialogCallback) context,
                                                            fragmentManager), "", "");
        } else {
          LoginDialog.newInstance("LOGIN_USAGE").show(((AppCompatActivity) context)
                                                        .getSupportFragmentManager(),
                                                      "login dialog");
        }
        break;

      case R.id.nav_about:
        Log.d(TAG, "displayView: Constants.ABOUT");
        fragment = new AboutFragment();
        break;

      case R.id.nav_map:
        Log.d(TAG, "displayView: Constants.MAP");
        fragment = new FlavorMapFragment();
        break;

      case R.id.nav_stations:
        Log.d(TAG, "displayView: Constants.STATIONS");
        fragment = new StationsFragment();
        break;

      case R.id.nav_route:
        Log.d(TAG, "displayView: Constants.ROUTES");
        fragment = new RoutesFragment();
        break;

      case R.id.nav_how_to:
        Log.d(TAG, "displayView: Constants.TUTORIAL ");
        fragment = new TutorialSlideFlavourFragment();
        break;

      case R.id.nav_incidence:
        Log.d(TAG, "displayView: Constants.INCIDENCES");
        fragment = new FlavourIncidenceMainFragment();
        break;

      case R.id.nav_emergency:
        Log.d(TAG, "displayView: Constants.EMERGENCY");
        ((MainActivity)context).emergencyCall();
        break;

      case R.id.nav_share:
        Log.d(TAG, "displayView: Constants.SHARE");
        // Share the app
        ((MainActivity)context).shareApplication();
        break;

      case R.id.nav_login:
        Log.d(TAG, "displayView: Constants.LOGIN");
        // Login needs a connection; an already logged-in user gets no dialog, and the "LOGIN" type
        // also gets LoginDialog's incidence behaviour.
        if (UtilsMain.isOnline(context.getApplicationContext())) {
          if(!SharedPreferencesUtils.getUserIsLogged(context)) {
            LoginDialog.newInstance("LOGIN").show(((AppCompatActivity)context)
                                                    .getSupportFragmentManager(), "login dialog");
          }
        }
        else {
          UtilsMain.showNoConnectionDialog((AppCompatActivity) context);
        }
        break;

      case R.id.nav_logout:
        // Logout also needs a connection and is only offered to a logged-in user.
        if (UtilsMain.isOnline(context.getApplicationContext())) {
          // Only display the logout message if the user is logged otherwise don't do anything
          if(SharedPreferencesUtils.getUserIsLogged(context)) {

            String dialogMessage = context.getResources().getString(R.string.want_to_logout);

            DialogInterface.OnClickListener logoutListener = new DialogInterface
              .OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int my_choice) {

                FlavourIncidenceTask userTasks = new FlavourIncidenceTask(((AppCompatActivity)context)
                                                                            .getSupportFragmentManager(),
                                                                          context,
                                                                          (ShowDialogCallback)context,
                                                                          (TaskRetainerFragment.RunTask)context);
                userTasks.logout();

                // Menu items are switched right after logout() is called, without waiting for any
                // outcome from it.
                mNavigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
                mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
              }
            };

            String title = context.getResources().getString(R.string.logout);

            // Cancel has no listener, so nothing is run for it; the logout task is only built once
            // OK is pressed.
            FlavourDialogUtils.showAlertWithPositiveAndNegativeAndIcon(title,
                                                                       dialogMessage, true,
                                                                       R.string.ok, logoutListener,
                                                                       R.string.cancel,
                                                                       null,
                                                                       R.drawable.appicon)
              .show(((AppCompatActivity) context)
                      .getSupportFragmentManager(), "logout");
          }
        } else {
          UtilsMain.showNoConnectionDialog((AppCompatActivity) context);
        }
        break;

      default:
        break;
    }

    if (fragment != null) {
      Log.d(TAG, "displayView: fragmentManager");
      FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
      // Popping the whole back stack inclusively first makes the new screen the only entry, so
      // Back does not return to earlier menu screens.
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
      mDrawerLayout.closeDrawer(mNavigationView);
    } else {
      // The drawer is closed even when no fragment is shown, e.g. after starting a dialog or a
      // task.
      mDrawerLayout.closeDrawer(mNavigationView);
    }
  }
}
