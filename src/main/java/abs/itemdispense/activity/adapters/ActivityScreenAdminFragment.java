/*
 * Admin tab of the settings screen: it inflates its layout, binds a debug-mode switch and
 * export/empty database buttons, enables them according to the access mode and seeds the switch
 * from the app-wide debug flag. Export goes through PermissionsUtil, whose grant callback copies
 * the open database file into the Download folder on external storage and reports the outcome in a
 * dialog. Emptying shows a yes/no dialog after telling SettingsActivity which option the answer
 * belongs to. setAccessMode must be called before onCreateView, because the mode is read only
 * while the views are built.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.dialogs.SimpleMessageDialog;
import abs.itemdispense.util.PermissionsUtil;
import abs.itemdispense.util.Utils;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ActivityScreenAdminFragment extends Fragment implements PermissionsUtil.PermissionListener {

    private static final String TAG = ActivityScreenAdminFragment.class.getName();

    /**
     * Read only in enableFieldsBasedOnAccessMode during onCreateView, so changing it later does
     * not re-enable or disable views that already exist.
     */
    private int accessMode;

    private View rootView = null;

    private Switch switchDebugMode;
    private Button btnExportDB;
    private Button btnEmptyDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_admin, container, false);

        // The views must be looked up first, since the listener, enabling and mapping steps below
        // all dereference these fields.
        initializeAdminTab();

        addListenersOnComponents();

        enableFieldsBasedOnAccessMode();

        mapObjectToView();

        return rootView;
    }

    private void initializeAdminTab() {
        switchDebugMode = rootView.findViewById(R.id.switchDebugMode);
        btnExportDB = rootView.findViewById(R.id.btnExportDB);
        btnEmptyDB = rootView.findViewById(R.id.btnEmptyDB);
    }

    private void addListenersOnComponents() {

        btnEmptyDB.setOnClickListener(view ->
                askEraseDataFromDatabase()
        );

        btnExportDB.setOnClickListener(view -> {
            // The export does not run here; it starts only when PermissionsUtil reports the
            // storage permission as granted through onPermissionGranted.
            PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_STORAGE);
        });
    }

    private void askEraseDataFromDatabase() {

        FragmentManager fManager = getActivity().getSupportFragmentManager();
        QuestionYesNoDialog fragment = new QuestionYesNoDialog();
        String msgToShow = getString(R.string.msgEraseDB);
        Bundle bundle = new Bundle();
        bundle.putString(QuestionYesNoDialog.PARAM_TITLE, getString(R.string.titleWarning));
        bundle.putString(QuestionYesNoDialog.PARAM_MESSAGE, msgToShow);
        fragment.setArguments(bundle);

        ((SettingsActivity) getActivity()).setOptionForDialogYesNo(SettingsActivity.OPTION_EMPTY_DB);

        // The activity has already recorded OPTION_EMPTY_DB at this point, so the yes/no answer it
        // receives is tied to emptying the database; the dialog itself carries only the title and
        // message.
        fragment.show(fManager, "");
    }

    private void exportDatabaseToFile()  {

        // The source is the file path of the readable database, so the copy is of the database
        // file exactly as it sits on disk.
        String dbDirectory = DatabaseHelper.getInstance().getReadableDatabase().getPath();
        StringBuilder fileName = getFileNameForExportedDatabase();

        OutputStream outDbOs;
        InputStream inDbInstream;
        try {
            inDbInstream = new FileInputStream(dbDirectory);
            try {
                // The Download directory is created when absent; createDir only logs a failure, so
                // a missing directory surfaces as an exception from the stream below and reaches
                // the failure dialog.
                File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Download");
                if (!f.exists()) {
                    createDir(f);
                }
                outDbOs = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Download/" + fileName.toString());
                try {
                    File eF = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + fileName.toString());
                    if (!eF.exists()) {
                        createFile(eF);
                    }

                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the bytes actually read into the 1024-byte buffer.
                    while ((bufferLength = inDbInstream.read(buffer)) > 0) {
                        outDbOs.write(buffer, 0, bufferLength);
                    }
                    outDbOs.flush();

                    FragmentManager fManager = getActivity().getSupportFragmentManager();
                    SimpleMessageDialog fragment = new SimpleMessageDialog();
                    String msgToShow = getString(R.string.msgDatabaseSaved) + " \n\n" +
                            " PATH: \n\n" + Environment.getExternalStorageDirectory().getPath() + "/Download/" + fileName.toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("PARAM_TITLE", getString(R.string.titleInfo));
                    bundle.putString("PARAM_MESSAGE", msgToShow);
                    fragment.setArguments(bundle);
                    fragment.show(fManager, "");
                } finally {
                    outDbOs.close();
                }
            } finally {
                inDbInstream.close();
            }
        } catch (Exception e) {
            FragmentManager fManager = getActivity().getSupportFragmentManager();
            SimpleMessageDialog fragment = new SimpleMessageDialog();
            String msgToShow = getString(R.string.msgDatabaseNotSaved);
            Bundle bundle = new Bundle();
            bundle.putString("PARAM_TITLE", getString(R.string.titleInfo));
            bundle.putString("PARAM_MESSAGE", msgToShow);
            fragment.setArguments(bundle);
            fragment.show(fManager, "");
        }

    }

    private void createFile(File eF) {
        try {
            // createNewFile returns false when the file already exists, and that case is logged as
            // an error here.
            if (!eF.createNewFile()) {
                ItemDispenseLog.e(TAG, new Exception("Could not create File"));
            }
        } catch (IOException e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    private void createDir(File f) {
        try {
            f.mkdir();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * The name has no extension: for version "2.3.1" and time "14:05:09" it is
     * "ItemDispenseAndroid_v2_" + Utils.fromDateToLong(now) + "_140509".
     */
    private StringBuilder getFileNameForExportedDatabase() {
        StringBuilder ret = new StringBuilder();
        ret.append("ItemDispenseAndroid")
                .append("_");

        String versionName = ItemDispenseApp.retrieveApplicationVersion(rootView.getContext());
        // The dot is escaped because split takes a regex; a version string with no dot yields the
        // whole string as element 0.
        String[] versionBreakdown = versionName.split("\\.");


        ret.append("v")
                .append(versionBreakdown[0])
                .append("_")
                .append(Utils.fromDateToLong(new Date()))
                .append("_");

        String sTime = Utils.formatTime(new Date());
        String[] timeBreakdown = sTime.split("\\:");
        // formatTime must yield at least three colon-separated parts, or indexing element 2
        // throws.
        ret.append(timeBreakdown[0] + timeBreakdown[1] + timeBreakdown[2]);

        return ret;
    }

    /**
     * Re-fetches the views from rootView, so it needs onCreateView to have run already, and the
     * host must be a SettingsActivity for the cast below.
     */
    public void setValuesForActivity() {
        initializeAdminTab();
        boolean sDebugMode = switchDebugMode.isChecked();
        ((SettingsActivity) getActivity()).setDebugMode(sDebugMode);
    }

    private void mapObjectToView() {
        boolean debugModeOn = ItemDispenseApp.isDebugMode();
        switchDebugMode.setChecked(debugModeOn);
    }

    public void setAccessMode(int mode) {
        this.accessMode = mode;
    }

    /**
     * Only edit mode enables the admin controls. The default 0 leaves them disabled.
     */
    private void enableFieldsBasedOnAccessMode() {
        switchDebugMode.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnExportDB.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnEmptyDB.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permission) {
        exportDatabaseToFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing REQUEST_STORAGE lets PermissionsUtil match this result to the request made by
        // the export button and call onPermissionGranted on a grant.
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_STORAGE);
    }
}
