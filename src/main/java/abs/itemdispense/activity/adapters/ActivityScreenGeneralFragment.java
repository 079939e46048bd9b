package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.util.InputFilterMinMax;
import abs.itemdispense.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

/**
 * Settings tab for the server connection and auto-sync. Values come from ItemDispenseApp and are
 * handed to SettingsActivity through setValuesForActivity.
 */
public class ActivityScreenGeneralFragment extends Fragment implements QuestionYesNoDialog.QuestionYesNoDialogListener
{

    private EditText editHostIP;
    private EditText editPort;
    private Switch switchCustomWebPath;
    private Switch switchSecure;
    private Switch switchWsType;
    private EditText editCustomPath;
    private Switch switchAutoSync;
    private EditText editSyncInterval;

    // Activity handling
    private View rootView = null;
    /**
     * Read only by enableFieldsBasedOnAccessMode. Set it through setAccessMode before the view is
     * created, or call enableFieldsBasedOnAccessMode again afterwards.
     */
    private int accessMode;

    // Background task
    private AsyncTaskManager taskManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_general, container, false);

        // Initialize General Tab
        initializeGeneralTab();

        // Set values based in preferences
        mapObjectToView();

        // Set Listeners for this Tab
        addListenersOnComponents();

        //Enable disable fields based on access mode
        enableFieldsBasedOnAccessMode();

        setRequestFocus();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and kept across later resumes.
        if(taskManager == null) {
            taskManager = new AsyncTaskManager();
        }
    }

    /**
     * Initialize General Tab fields
     */
    private void initializeGeneralTab()
    {
        editHostIP = rootView.findViewById(R.id.editHostIP);
        editPort = rootView.findViewById(R.id.editPort);
        // link editPort with a filter
        editPort.setFilters(new InputFilter[]{new InputFilterMinMax(rootView.getContext(), "0", "65535"), new InputFilter.LengthFilter(5)});
        switchCustomWebPath = rootView.findViewById(R.id.switchCustomWebPath);
        switchSecure = rootView.findViewById(R.id.switchSecure);
        switchWsType = rootView.findViewById(R.id.switchWsType);
        editCustomPath = rootView.findViewById(R.id.editCustomPath);
        switchAutoSync = rootView.findViewById(R.id.switchAutoSyncYN);
        editSyncInterval = rootView.findViewById(R.id.editSyncInterval);
    }

    /**
     * Add Listeners for components used in the screen.
     */
    private void addListenersOnComponents()
    {
        // Attached after mapObjectToView, so loading stored values does not fire these listeners.
        // In particular, the sync alarm is not stopped on load.
        switchCustomWebPath.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckedChangedForSwitchCustomWebPath();
        });

        switchAutoSync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckedChangedForSwitchAutoSync();
        });
    }

    /**
     * OnCheck Changed for Switch Auto Sync
     */
    private void onCheckedChangedForSwitchAutoSync()
    {
        // Allow changing of text field depending on switch right next to it
        editSyncInterval.setEnabled(switchAutoSync.isChecked());

        // Turning auto-sync off stops the alarm at once, before any settings are saved. Turning it
        // on does not restart the alarm here.
        if (switchAutoSync.isChecked())
            {
            // Request Focus for field right next to switch
            editSyncInterval.requestFocus();
            } else
            {
            // Stop alarm for synchronize activity
            ItemDispenseApp.stopSynchronizationAlarmManager(getActivity());
            }
    }

    /**
     * OnCheck Changed for Switch Custom WebPath
     */
    private void onCheckedChangedForSwitchCustomWebPath()
    {
        // Allow changing of text field depending on switch right next to it
        editCustomPath.setEnabled(switchCustomWebPath.isChecked());

        if (switchCustomWebPath.isChecked())
            {
            // Request Focus for field right next to switch
            editCustomPath.requestFocus();
            }
    }

    /**
     * Set general values for activity
     */
    public void setValuesForActivity()
    {
        initializeGeneralTab();
        // Values for General Tab
        ((SettingsActivity) getActivity()).setHostIP(editHostIP.getText() != null ? editHostIP.getText().toString() : null);
        ((SettingsActivity) getActivity()).setPortNumber(editPort.getText() != null ? editPort.getText().toString() : null);
        ((SettingsActivity) getActivity()).setCustomPath(switchCustomWebPath.isChecked());
        ((SettingsActivity) getActivity()).setSecure(switchSecure.isChecked());
        ((SettingsActivity) getActivity()).setRestWebService(switchWsType.isChecked());
        ((SettingsActivity) getActivity()).setTxtCustomPath(editCustomPath.getText() != null ? editCustomPath.getText().toString() : null);
        ((SettingsActivity) getActivity()).setAutoSync(switchAutoSync.isChecked());
        ((SettingsActivity) getActivity()).setTxtAutoSync(editSyncInterval.getText() != null ? editSyncInterval.getText().toString() : null);
    }

    /**
     * Map ItemDispenseApp attributes with General Tab Components in the Screen
     */
    private void mapObjectToView()
    {
        // "-1" marks an unset value and is shown as an empty field.
        editHostIP.setText("-1".equals(ItemDispenseApp.getHostIP()) ? "" : ItemDispenseApp.getHostIP());
        editPort.setText("-1".equals(ItemDispenseApp.getPortNumber()) ? "" : ItemDispenseApp.getPortNumber());
        switchCustomWebPath.setChecked(ItemDispenseApp.isCustomWebPath());
        switchSecure.setChecked(ItemDispenseApp.isSecure());
        switchWsType.setChecked(ItemDispenseApp.isRestWebservice());
        switchAutoSync.setChecked(ItemDispenseApp.isAutoSync());

        // Check to see if custom string is not default string value
        if (!"-1".equals(ItemDispenseApp.getCustomWebPath()))
            {
            editCustomPath.setText(ItemDispenseApp.getCustomWebPath());
            }

        if (!"-1".equals(ItemDispenseApp.getAutoSync()))
            {
            editSyncInterval.setText(ItemDispenseApp.getAutoSync());
            }
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void enableFieldsBasedOnAccessMode()
    {
        // Fields are only editable in edit mode
        editHostIP.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        editPort.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchCustomWebPath.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchSecure.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchWsType.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        // Text fields are editable only in edit mode and with their switch on.
        editCustomPath.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && switchCustomWebPath.isChecked());
        switchAutoSync.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        editSyncInterval.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && switchAutoSync.isChecked());
    }

    /**
     * set request focus on a field.
     */
    private void setRequestFocus() {
        if (switchCustomWebPath.isChecked()) {
            // Request Focus for field right next to switch
            editCustomPath.requestFocus();
        }

        // When both switches are on, the sync interval is focused last and keeps focus.
        if (switchAutoSync.isChecked()) {
            // Request Focus for field right next to switch
            editSyncInterval.requestFocus();
        }
    }


    /**
     * Both dialog answers are ignored.
     */
    @Override
    public void actionNo() {

    }

    @Override
    public void actionYes() {

    }
}
