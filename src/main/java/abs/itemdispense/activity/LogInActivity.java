/*
 * Login screen. On every resume it stops background synchronization and, if remember-me is set,
 * refills the stored credentials. The login button checks that both fields are non-empty, stores
 * the credentials in ItemDispenseApp, and hands them to SynchronizeWorkerProcess with the shared
 * AsyncTaskManager to test and sync. The settings menu opens settings directly when no settings
 * password is configured; otherwise it asks for the password in a dialog first.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class LogInActivity extends BaseActivity {

    private static final String TAG = LogInActivity.class.getName();
    private Button btnLogin;
    private EditText editUserName;
    private EditText editPassword;
    private CheckBox rememberMe;
    private TextView txtAppVersion;
    /**
     * Created once in the first onResume and reused afterwards; loginAction passes it on, so
     * onResume must have run before a login.
     */
    private AsyncTaskManager asyncTaskManager;

    /**
     * Initialize the activity.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_log_in);

            Toolbar toolbar = findViewById(R.id.toolbarLogin);
            setSupportActionBar(toolbar);

            initComponents();

            initListeners();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.asyncTaskManager == null) {
            this.asyncTaskManager = new AsyncTaskManager();
        }

        // Synchronization is stopped while the login screen is shown, both the running service and
        // its scheduled alarm.
        ItemDispenseApp.stopSynchronizationService();
        ItemDispenseApp.stopSynchronizationAlarmManager(this);

        refreshData();

    }

    /**
     * Checks that user name and password are both filled in.
     *
     * @return true if neither is empty
     */
    private boolean performValidationClient(String userName, String password) {
        Context context = getApplicationContext();

        // Inputs arrive already trimmed, so whitespace-only entries also fail here.
        if ("".equals(userName) || "".equals(password)) {
            CustomToast.showLong(context, R.string.CODE_LOGIN_EMPTY_USER);
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            ConfigurationDTO settingsPasswordIdA = databaseHelper.getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA");
            // Check if the Settings password is set or not
            if (settingsPasswordIdA == null || settingsPasswordIdA.getPropertyValue() == null || "".equals(settingsPasswordIdA.getPropertyValue())) {
                Intent intent = new Intent(LogInActivity.this, SettingsActivity.class);
                intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
                intent.putExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, false);
                startActivity(intent);
            } else { // It has been configured ask it
                FragmentManager fm = getSupportFragmentManager();

                SettingsPasswordDialog settingsPasswordDialog = new SettingsPasswordDialog();

                Bundle arguments = new Bundle();
                arguments.putString(SettingsPasswordDialog.PARAM_TITLE, getString(R.string.txtSettingsMode));
                // Tells the dialog it was not opened from the navigation drawer.
                arguments.putBoolean(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, false);

                settingsPasswordDialog.setArguments(arguments);

                settingsPasswordDialog.show(fm, "");
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public void initListeners() {

        btnLogin.setOnClickListener(view -> onClickBtnLogin());

        // The remember-me choice is stored as soon as the box changes, not at login.
        rememberMe.setOnCheckedChangeListener((compoundButton, checked) -> ItemDispenseApp.setRememberMe(checked));

    }

    private void onClickBtnLogin(){

        // The user name is trimmed and upper-cased, matching the caps-only input type; the
        // password is only trimmed.
        String userNameTxt = this.editUserName.getText().toString().trim().toUpperCase();
        String passwordTxt = this.editPassword.getText().toString().trim();

        if (this.performValidationClient(userNameTxt, passwordTxt)) {
            // Credentials are stored whatever the remember-me state; refreshData only puts them
            // back into the fields when remember-me is on.
            ItemDispenseApp.setWebUserName(userNameTxt);
            ItemDispenseApp.setWebUserPassword(passwordTxt);
            this.loginAction(userNameTxt, passwordTxt);
        }
    }

    private void initComponents() {
        this.btnLogin = findViewById(R.id.btnLogin);
        this.editUserName = findViewById(R.id.editUserName);
        this.editUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        this.editPassword = findViewById(R.id.editPassword);
        this.rememberMe = findViewById(R.id.rememberMeCheckBox);
        this.txtAppVersion = findViewById(R.id.txtAppVersion);
    }

    private void refreshData() {

        txtAppVersion.setText(getString(R.string.txtAppVersion)+ " " + ItemDispenseApp.retrieveInternalApplicationVersion(this));

        boolean rememberMe = ItemDispenseApp.isRememberMe();

        if (rememberMe) {
            String userName = ItemDispenseApp.getWebUserName();
            String password = ItemDispenseApp.getWebUserPassword();

            // Null values or the "-1" marker count as no stored credential, and the fields are
            // left untouched.
            if ((userName != null) && (password != null) && !"-1".equals(userName) && !"-1".equals(password)) {
                this.editUserName.setText(userName);
                this.editPassword.setText(password);
            }
        } else {
            // Without remember-me the fields are cleared on every resume.
            this.editUserName.setText("");
            this.editPassword.setText("");
        }

        this.rememberMe.setChecked(rememberMe);
    }

    private void loginAction(String userName, String password) {
        // The keyboard is closed before the test-and-sync call starts.
        Utils.closeKeyboard(this);
        // Grab an instance of the SynchronizeWorkerProcess
        SynchronizeWorkerProcess synchronizeWorkerProcess = new SynchronizeWorkerProcess();
        synchronizeWorkerProcess.callTestAndSyncWebService(this, this.asyncTaskManager, userName, password);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without calling super, so the menu is always displayed.
        return true;
    }

    /**
     * Intentionally empty: this screen refreshes through refreshData in onResume.
     */
    @Override
    public void updateUI() {

    }

}
