/*
 * Base screen that gives each subclass a toolbar, a navigation drawer and a shared location and
 * wearer header. onCreate sets the navigation layout and ties the drawer toggle to the toolbar.
 * The drawer's choices return to the main menu, run a synchronization, open the settings or log
 * out. onResume checks the static ItemDispenseApp.shouldLogout flag, so a logout asked for in the
 * background takes effect when a screen comes back.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Screen with the toolbar and the navigation drawer (main menu, synchronize, settings, log out).
 * Subclasses add their own layout into the flContent frame after super.onCreate.
 */
public abstract class NavigationActivity extends BaseActivity {

    private static final String TAG = NavigationActivity.class.getName();

    private DrawerLayout drawerLayout;
    private AsyncTaskManager asyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below, and flContent for subclasses, exist only once this layout is
        // set.
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navOpen, R.string.navClose);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    /**
     * A background synchronization sets ItemDispenseApp.shouldLogout: the next navigation screen
     * that comes to the front resets it and goes back to the login screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ItemDispenseApp.shouldLogout) {
            // The flag is cleared before logging out, so only the first screen to resume acts on
            // it.
            ItemDispenseApp.shouldLogout = false;
            logOut();
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every choice, including those that start another screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_main_menu) {
            Intent intent = new Intent(this, MainMenuOptionActivity.class);
            // CLEAR_TOP closes the screens above a main menu already in the task instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_synchronize) {
            synchronize();
        } else if (id == R.id.nav_settings) {
            openSettings();
        } else if (id == R.id.nav_logout) {
            logOut();
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * Test connection and synchronization with the stored credentials; on success the worker calls
     * this screen's updateUI().
     */
    private void synchronize() {
        // One manager is created on first use and reused for later synchronizations from this
        // screen.
        if (asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }
        // These credentials are read from the settings and are "-1" when they were never saved.
        new SynchronizeWorkerProcess().callTestAndSyncWebService(this, asyncTaskManager,
                ItemDispenseApp.getWebUserName(), ItemDispenseApp.getWebUserPassword());
    }

    /**
     * As the login screen opens the settings (edit mode without a settings password, else the
     * password dialog), but marked as called from the navigation, so that saving restarts the sync
     * alarm.
     */
    private void openSettings() {
        ConfigurationDTO settingsPassword = DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA");
        // A missing row, a null value and an empty value all count as no settings password.
        if (settingsPassword == null || settingsPassword.getPropertyValue() == null || "".equals(settingsPassword.getPropertyValue())) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
            intent.putExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, true);
            startActivity(intent);
        } else {
            SettingsPasswordDialog settingsPasswordDialog = new SettingsPasswordDialog();
            Bundle arguments = new Bundle();
            arguments.putString(SettingsPasswordDialog.PARAM_TITLE, getString(R.string.txtSettingsMode));
            arguments.putBoolean(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, true);
            settingsPasswordDialog.setArguments(arguments);
            // The dialog gets the title and the navigation flag as arguments; the settings screen
            // opens only if the dialog starts it.
            settingsPasswordDialog.show(getSupportFragmentManager(), "");
        }
    }

    private void logOut() {
        ItemDispenseLog.d(TAG, "Log out");
        Intent intent = new Intent(this, LogInActivity.class);
        // NEW_TASK with CLEAR_TASK empties the whole task, so Back cannot return to a screen of
        // the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; Back leaves the screen only when the drawer is closed.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Fills the location and wearer header (layout header_wearer); a missing function hides its row.
     */
    protected void fillWearerHeader(DistributionPointDTO distributionPoint, WearerEmploymentDTO wearer) {
        ((TextView) findViewById(R.id.txtInventoryLocation)).setText(distributionPoint != null ? distributionPoint.getDescription() : "");
        ((TextView) findViewById(R.id.txtInventoryWearer)).setText(wearer != null ? wearer.getWearerName() : "");
        TextView txtFunction = findViewById(R.id.txtInventoryWearerFunction);
        String function = wearer != null ? wearer.getFunction() : null;
        txtFunction.setText(function);
        // GONE removes the row's space, so the header closes up when there is no function,
        // including when there is no wearer.
        txtFunction.setVisibility(function == null || function.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
