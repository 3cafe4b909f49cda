/*
 * Main screen hosting a navigation drawer whose menu items swap fragments into the content
 * container. onCreate finds or adds the TaskRetainerFragment, registers on the event bus, styles
 * the drawer menu, shows the login or the logout item depending on the stored login flag, and on a
 * fresh start displays the startup screen from settings. Each onResume starts a version check
 * whose result comes back through checkAppVersion and may show a blocking or forced-update dialog.
 * Other components reach the activity through MainActivityCallbacks and
 * TaskRetainerFragment.RunTask; the task calls are forwarded to the retainer fragment, so it must
 * be set up in onCreate before any of them runs.
 */
package com.jaltatia.ecobici;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.jaltatia.ecobici.model.VersionCheck;
import com.jaltatia.ecobici.modelrealm.StationRealm;
import com.jaltatia.ecobici.task.TaskCheckAppVersion;
import com.jaltatia.ecobici.task.TaskRetainerFragment;
import com.jaltatia.ecobici.util.BusProvider;
import com.jaltatia.ecobici.util.CheckDevice;
import com.jaltatia.ecobici.util.CustomTypefaceSpan;
import com.jaltatia.ecobici.util.FlavourDialogUtils;
import com.jaltatia.ecobici.util.FlavourMenuNavigation;
import com.jaltatia.ecobici.util.MainActivityCallbacks;
import com.jaltatia.ecobici.util.MixUtils;
import com.jaltatia.ecobici.util.SettingsPreferences;
import com.jaltatia.ecobici.util.SharedPreferencesUtils;
import com.jaltatia.ecobici.util.ShowDialogCallback;
import com.jaltatia.ecobici.util.UtilsMain;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
        CheckDevice,
        NavigationView.OnNavigationItemSelectedListener,
        MainActivityCallbacks,
        TaskRetainerFragment.RunTask {

    /**
     * Request code passed to requestPermissions when emergencyCall asks for the CALL_PHONE
     * permission.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_CALL_PHONE = 1;
    private final String TAG = MainActivity.class.getName();

    /**
     * Helper fragment that runs tasks and supplies the dialog callback; every RunTask method at
     * the end of the class delegates to it.
     */
    private TaskRetainerFragment taskRetainerFragment;

    /**
     * Values stored by setFailureValues and cleared by the first getFailureValuesAndNull call
     * after that.
     */
    private ArrayList<Integer> failureValuesFromBack;

    // Flag to test if a user is log in or not
    private boolean isLogged = false;

    // Is the first time we enter to the resource map screen
    private boolean loadMapFirstTime = true;

    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    /**
     * Links the drawer to the action bar home button; onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected each forward to it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    // to keep current title
    private CharSequence mTitle;
    private int titlePostion;

    // Variable that keep the current fragment
    private Fragment fragment;

    // Variable that keep the loaded stations
    private ArrayList<StationRealm> listLoadedStations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task fragment is looked up by tag first because after re-creation the
        // FragmentManager restores the one added earlier, and adding a new one each time would
        // leave several.
        FragmentManager fm = getSupportFragmentManager();
        taskRetainerFragment = (TaskRetainerFragment) fm.findFragmentByTag("TaskRetainerFragment");
        if(taskRetainerFragment == null) {
            taskRetainerFragment = new TaskRetainerFragment();
            fm.beginTransaction().add(taskRetainerFragment, "TaskRetainerFragment").commit();
        }

        // Read before the menu is set up, so the matching login or logout item can be shown below.
        isLogged = SharedPreferencesUtils.getUserIsLogged(getBaseContext());
        // Registered here and unregistered in onDestroy, so the bus refers to this activity only
        // while it exists.
        BusProvider.getInstance().register(this);
        setContentView(R.layout.activity_main);

        mTitle = getTitle();
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Set the navigation view
        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        /**
         * setup navigation view
         */
        NavigationMenuView navigationMenuView = (NavigationMenuView) mNavigationView.getChildAt(0);
        // The NavigationView's first child is the list that draws its menu; the divider decoration
        // puts a line between its entries.
        navigationMenuView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Runs before the login and logout visibility is set, and restyles every top-level item
        // whether hidden or not.
        applyFontToMenu(mNavigationView.getMenu());
        /**
         * Enable logout
         * */
        if (!isLogged) {
            this.enableLogin();
        }
        else {
            this.enableLogout();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                    mDrawerLayout,
                    R.string.app_name_title,
                    R.string.app_name_title);

        /**
         * onDrawerItemSelected listener
         */
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name_title,
                R.string.app_name_title) {

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the soft keyboard whenever the drawer opens, so it does not stay up over
                // the menu.
                UtilsMain.hideKeyboard(MainActivity.this.findViewById(android.R.id.content), MainActivity.this.getBaseContext());
            }

        };

        /**
         * add the menu icon
         */
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        // As a drawer listener the toggle keeps the home indicator in step while the drawer
        // slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        /**
         * Start the view.
         */
        if (savedInstanceState == null) {
            // Only on a fresh start; after re-creation the FragmentManager restores the fragment
            // already shown, and displaying the startup screen again would replace it.
            displayStartUpScreen();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; any other item
        // falls through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...

        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mNavigationView);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The converted text is kept in mTitle and shown on the action bar;
        // replaceFragmentAndSetTitle sets its titles through this method.
        mTitle = MixUtils.convertTextToTypeFace(title, this);
        getSupportActionBar().setTitle(mTitle);
    }

    private void applyFontToMenu(Menu menu){
        // The font file name comes from a string resource and is loaded from the assets fonts
        // folder on each call.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.font_regular));
        // Only top-level items are visited, so items inside submenus keep their default font; a
        // menu of six items gets six rebuilt titles.
        for (int i = 0 ; i < menu.size() ; i++) {
            MenuItem mi = menu.getItem(i);

            SpannableString newTitle = new SpannableString(mi.getTitle());
            // The span covers the whole title, from 0 to its length, and the inclusive flag
            // extends it to text inserted at either end.
            newTitle.setSpan(new CustomTypefaceSpan("", typeface), 0, newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(newTitle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first; the task gets this activity as its
        // CheckDevice, whose checkAppVersion receives the result.
        CheckDevice mainActivity = this;
        /**
         * Check app version here.
         */
        new TaskCheckAppVersion(getApplicationContext(), mainActivity).execute();

    }

    /**
     * when the device get an answer from the backend.
     *  @param versionCheck Backend response.
     */
    @Override
    public void checkAppVersion(VersionCheck versionCheck) {
        try {
            DialogFragment dialogFragment;

            // Only BLOCKED and FORCE_UPDATE act here; any other action leaves the screen as it is,
            // and a null response or null action throws into the catch below.
            switch (versionCheck.getAction()) {
                case "BLOCKED":
                    dialogFragment = FlavourDialogUtils.showBlockedPopUp(this, versionCheck.getText());
                    dialogFragment.show(getSupportFragmentManager(), "blocked");
                    break;
                case "FORCE_UPDATE":
                    dialogFragment = FlavourDialogUtils.showForceUpdate(this,
                            versionCheck.getText(),
                            goToPlayStoreAction
                            );
                    dialogFragment.show(getSupportFragmentManager(), "force update");
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            // Any exception from the switch or from showing a dialog is only logged at debug
            // level.
            Log.d(TAG, "checkAppVersion: " + e);
        }
    }

    /**
     * The URL is read at click time and opened with whatever app handles ACTION_VIEW.
     */
    private DialogInterface.OnClickListener goToPlayStoreAction = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Uri uri = Uri.parse(getString(R.string.web_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        loadMapFirstTime = false;
        displayView(menuItem.getItemId());
        // Returning false means the NavigationView does not mark the tapped item as selected.
        return false;
    }

    private void displayStartUpScreen() {
        // The saved setting is used as the view id, the same parameter onNavigationItemSelected
        // fills from a menu item id.
        int startupScreen = SettingsPreferences.getStartUpScreen(this);

        // Display selected screen
        displayView(startupScreen);
    }

    /**
     * Method to change the current fragment at content main
     * @param viewId
     */
    protected void displayView(int viewId) {
        // The switch itself is done by FlavourMenuNavigation, which receives the fragment field,
        // the drawer and the navigation view.
        FlavourMenuNavigation.displayFragment(this, viewId, fragment, mDrawerLayout, mNavigationView);
        Log.d(TAG, "displayView: end");
    }

    /**
     * Method that share the app
     */
    public void shareApplication(){
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Message body is the share text and the web URL joined by one space.
        String shareBody = getResources().getString(R.string.share_general) + " " +
                getResources().getString(R.string.web_url);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        // Started directly without a chooser, so the system resolves which app receives the
        // plain-text share.
        startActivity(sharingIntent);
    }

    /**
     * Method to call the emergency number
     */
    public void emergencyCall(){
        // ACTION_CALL places the call at once and needs CALL_PHONE, so the confirmation dialog is
        // offered only when the permission is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission this call only requests it and shows a hint; the user has to
            // start the emergency call again after granting it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_ACCESS_CALL_PHONE);
            Toast toast = Toast.makeText(getBaseContext(),
                    getResources().getText(R.string.callPermissionsText), Toast.LENGTH_LONG);
            // The toast's message view is looked up to center its text; when it is not found,
            // centering is skipped.
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) {
                v.setGravity(Gravity.CENTER);
            }
            toast.show();
        } else {
            // The question reads the prompt, a space, the number and a question mark; Cancel has
            // no listener, so it only dismisses.
            DialogFragment emergencyFragment =
                    FlavourDialogUtils.showAlertWithPositiveAndNegativeAndIcon(null,
                    getResources().getString(R.string.want_call_phone) + " " +
                            getResources().getString(R.string.emergency_call_number) + "?",
                    true,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" +
                                    getResources().getString(R.string.emergency_call_number)));
                            startActivity(callIntent);
                        }
                    }, R.string.cancel, null, R.drawable.appicon);
            emergencyFragment.show(getSupportFragmentManager(), "emergency call");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Uri uri = intent.getData();
        // Only data URIs with this prefix are examined, and the code query parameter is read from
        // them.
        if (uri != null && uri.toString().startsWith("myapp://oauthresponse"))
        {
            // use the parameter your API exposes for the code (mostly it's "code")
            String code = uri.getQueryParameter("code");
        }

    }

    /**
     * Enable logout
     * */
    @Override
    public void enableLogout(){
        // Shows logout and hides login, so exactly one of the two items is visible; enableLogin
        // does the reverse.
        this.mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
        this.mNavigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
    }

    /**
     * Disable logout
     * */
    public void enableLogin(){
        this.mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        this.mNavigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open drawer; only with the drawer closed does it take the default
        // action.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Update the drawer if needed
     * */
    public void updateDrawer() {
    }

    /**
     * Hands the stored values out once: after setFailureValues([2, 5]) the first call returns [2,
     * 5] and the next returns null until new values are set.
     */
    public ArrayList<Integer> getFailureValuesAndNull(){
        ArrayList<Integer> result = failureValuesFromBack;
        failureValuesFromBack = null;
        return result;
    }

    public void setFailureValues(ArrayList<Integer> values){
        failureValuesFromBack = values;
    }

    @Override
    public void showDialog(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void replaceFragmentAndSetTitle(Fragment fragment, int title) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, and the replace
        // below is not added to the stack, so Back afterwards leaves the activity instead of
        // returning to an earlier screen.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction = fragmentManager.beginTransaction();
        // commit is asynchronous; the new fragment is attached when the manager next runs its
        // pending transactions.
        fragmentTransaction.replace(R.id.container, fragment).commit();
        // The title arrives as a string resource id and goes through setTitle for the custom
        // typeface.
        setTitle(getResources().getString(title));
    }

    @Override
    public void runTask(AsyncTask task) {
        // Delegated to the task fragment, which exists from onCreate on.
        taskRetainerFragment.runTask(task);
    }

    @Override
    public void runTaskWithString(AsyncTask task, String... text) {
        taskRetainerFragment.runTask(task, text);
    }

    @Override
    public ShowDialogCallback getShowDialogCallback() {
        return taskRetainerFragment.getShowDialogCallback();
    }

    @Override
    public void onFinish(){
        taskRetainerFragment.onFinish();
    }
}
