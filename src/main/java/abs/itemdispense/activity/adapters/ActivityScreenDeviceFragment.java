package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.PrintViaBluetooth;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.BlueToothDevice;
import abs.itemdispense.reading.rfid.InventoryModel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.util.Set;

/**
 * Settings tab for the UHF reader and the Bluetooth printer. It fills the spinners from paired
 * devices, shows the stored settings, and hands the chosen values to SettingsActivity through
 * setValuesForActivity.
 */
public class ActivityScreenDeviceFragment extends Fragment
{

    // Debug
    private static final String TAG = SettingsActivity.class.getName();

    // Activity handling
    private View rootView                           = null;
    /**
     * Read only by enableFieldsBasedOnAccessMode. Set it through setAccessMode before the view is
     * created, or call enableFieldsBasedOnAccessMode again afterwards.
     */
    private int accessMode;
    /**
     * Set by both fill methods. The printer fill runs last, so its result stands. If the
     * paired-device set is null, the previous value is kept.
     */
    private boolean deviceHasBluetooth;

    // Device Tab Fields
    private Switch switchScanner;
    private Spinner deviceTypeSpinner;
    private SeekBar antennaPowerSeekBar;
    private TextView maxAntennaPower;
    private Spinner uhfDeviceSpinnerID;
    private RelativeLayout layoutMaxAntennaPower;
    // Printer Fields
    private Switch switchPrinter;
    private Spinner printerSpinnerID;
    private Button btnTestPrint;

    // Adapters
    private ArrayAdapter<String> uhfTypeAdapter;
    private ArrayAdapter<BlueToothDevice> blueToothDevicesArrayAdapter;
    private ArrayAdapter<BlueToothDevice> printerDevicesArrayAdapter;

    // Bluetooth and Broadcast
    private BluetoothAdapter mBtAdapter;
    private BroadcastReceiver mReceiver;

    // Communication
    private InventoryModel mModel;
    /**
     * Starts at 30 dBm to match the seekbar's initial progress of 28 plus the 2 dBm offset.
     * Changed only through updatePowerSetting.
     */
    private int powerLevel = 30;
    private LoggerResponder responderLog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_device, container, false);

        // Initialize Device Tab
        initializeDeviceTab();

        // Fill Default Values
        fillDefaultValues();

        // Set Listeners for this Tab
        addListenersOnComponents();

        //Enable disable fields based on access mode
        enableFieldsBasedOnAccessMode();

        // Runs after the listeners are attached, so setChecked and setProgress here fire them. The
        // enabled states it sets from the stored multi-read and printer flags replace those set by
        // access mode just above, and stay off outside edit mode.
        mapObjectToView();

        // Make sure we have a commander to respond to
        if (getCommander() == null)
        {
            // The commander is kept on the application object, so it outlives this fragment and is
            // shared with other screens.
            try
                {
                // Create the commander
                ItemDispenseApp.setCommander(new AsciiCommander(ItemDispenseApp.getContext()));
                } catch (Exception ex)
                {
                ItemDispenseLog.e(TAG, ex);
                }
        }

        // Add any responders to the commander,
        AsciiCommander commander = getCommander();
        // The logger responder of this view is removed from the shared commander in onDestroyView.
        responderLog = new LoggerResponder();
        commander.addResponder(responderLog);
        commander.addSynchronousResponder();

        // The model sends power changes to the reader when the seekbar is released.
        mModel = new InventoryModel();
        mModel.setCommander(getCommander());

        return rootView;
    }

    /**
     * Initialize Device Tab fields
     */
    private void initializeDeviceTab()
    {
        switchScanner = rootView.findViewById(R.id.switchMultiReadYN);
        deviceTypeSpinner = rootView.findViewById(R.id.uhfTypeSpinner);
        antennaPowerSeekBar = rootView.findViewById(R.id.seekBarMaxPower);
        maxAntennaPower = rootView.findViewById(R.id.txtValueMaxPowerAntenna);
        uhfDeviceSpinnerID = rootView.findViewById(R.id.uhfAddressSpinner);
        layoutMaxAntennaPower = rootView.findViewById(R.id.maxPowerLayout);
        // Printer
        switchPrinter = rootView.findViewById(R.id.switchPrintYN);
        printerSpinnerID = rootView.findViewById(R.id.printerIdSpinner);
        btnTestPrint = rootView.findViewById(R.id.btnTestPrint);
    }

    /**
     * Set Default Values
     */
    private void fillDefaultValues()
    {
        // Set adapter for uhf reader type spinner
        uhfTypeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item);
        fillUhfTypeAdapter();
        // Set Seekbar Maximum to 28
        antennaPowerSeekBar.setMax(28);
        // Set before the listeners exist, so powerLevel keeps its initial 30.
        antennaPowerSeekBar.setProgress(antennaPowerSeekBar.getMax());
        // Show and enable maximum antenna power
        maxAntennaPower.setEnabled(true);
        maxAntennaPower.setVisibility(View.VISIBLE);

        // Set adapter for bluetooth devices spinner
        blueToothDevicesArrayAdapter = new ArrayAdapter<BlueToothDevice>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        fillBluetoothDeviceIDAdapater();

        // Set adapter for printer bluetooth devices
        printerDevicesArrayAdapter = new ArrayAdapter<BlueToothDevice>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        fillPrinterDeviceIDAdapater();
    }

    /**
     * Fill UHF Type Adapter
     */
    private void fillUhfTypeAdapter()
    {
        // Item order is the reader-type code. Position 0 is the TSL label and 1 is None.
        // mapObjectToView selects by that index, and setValuesForActivity converts the selected
        // label back through codeToObject.
        if (uhfTypeAdapter != null)
            {
            uhfTypeAdapter.clear();
            uhfTypeAdapter.add(SettingsActivity.READER_TYPE_TSL);
            uhfTypeAdapter.add(getResources().getString(R.string.txtNone));
            // Set the adapter to the reader type Spinner
            deviceTypeSpinner.setAdapter(uhfTypeAdapter);
            }
    }

    /**
     * Fill BlueTooth device ID Adapter
     */
    private void fillBluetoothDeviceIDAdapater()
    {
        blueToothDevicesArrayAdapter.clear();
        // getDefaultAdapter returns null on hardware without Bluetooth. The list then stays empty
        // and nothing can be selected.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBtAdapter != null)
            {
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            // The None entry is always at position 0 and has a null address. The address lookups
            // in mapObjectToView therefore start at index 1.
            blueToothDevicesArrayAdapter.add(new BlueToothDevice(getResources().getString(R.string.txtNone), null));

            if (pairedDevices != null)
                {
                // If there are paired devices, add each one to the ArrayAdapter
                for (BluetoothDevice device : pairedDevices)
                    {
                    blueToothDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                    }

                   // Enable switch
                   switchScanner.setEnabled(true);
                   deviceHasBluetooth = true;
                }
            } else
            {
            //	Disable switch
            switchScanner.setEnabled(false);
            deviceHasBluetooth = false;
            }

        uhfDeviceSpinnerID.setAdapter(blueToothDevicesArrayAdapter);
    }

    /**
     * Fill BlueTooth Printer device ID Adapter
     */
    private void fillPrinterDeviceIDAdapater()
    {
        printerDevicesArrayAdapter.clear();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBtAdapter != null)
            {
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            printerDevicesArrayAdapter.add(new BlueToothDevice(getResources().getString(R.string.txtNone), null));

            if (pairedDevices != null)
                {
                // If there are paired devices, add each one to the ArrayAdapter
                for (BluetoothDevice device : pairedDevices)
                    {
                    printerDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                    }

                //	Enable switch
                switchPrinter.setEnabled(true);
                deviceHasBluetooth = true;
                }

            } else
            {
            //	Disable switch
            switchPrinter.setEnabled(false);
            deviceHasBluetooth = false;
            }

        printerSpinnerID.setAdapter(printerDevicesArrayAdapter);
    }

    /**
     * Set the initial settings from ItemDispenseApp.
     */
    private void mapObjectToView()
    {
        // Disable seekbar when no reader is selected
        if (uhfDeviceSpinnerID.getSelectedItemPosition() == 0)
            {
            antennaPowerSeekBar.setEnabled(false);
            }
        // Set uhfType spinner
        deviceTypeSpinner.setSelection(Integer.valueOf(ItemDispenseApp.getUhfReaderType()));

        // Select value of spinner
        if (blueToothDevicesArrayAdapter != null
                && blueToothDevicesArrayAdapter.getCount() > 1)
            {
            // There is no break, so if addresses repeat, the last match is selected. With no
            // match, the selection stays on None.
            for (int i = 1; i < blueToothDevicesArrayAdapter.getCount(); i++)
                {
                if (blueToothDevicesArrayAdapter.getItem(i).getAddress().equals(ItemDispenseApp.getBluetoothDeviceAddress()))
                    {
                    uhfDeviceSpinnerID.setSelection(i);
                    }
                }
            }

        // Set multiread switch in caption
        boolean isMultiRead = ItemDispenseApp.isMultiRead();
        switchScanner.setChecked(isMultiRead);

        deviceTypeSpinner.setEnabled(isMultiRead && accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        antennaPowerSeekBar.setEnabled(isMultiRead && accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        uhfDeviceSpinnerID.setEnabled(isMultiRead && accessMode == SettingsActivity.ACCESS_MODE_EDIT);

        String anntennaPower = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER");
        // "-1" marks an unset property. It falls back to 30 dBm, the top of the range.
        if (anntennaPower == null || "-1".equals(anntennaPower))
            {
            anntennaPower = "30";
            }
        // Values of 0 or below leave the label and seekbar untouched.
        if (Integer.valueOf(anntennaPower) > 0)
            {
            maxAntennaPower.setText(anntennaPower + " " + getResources().getString(R.string.dBm));
            // Seekbar progress is offset by the 2 dBm minimum
            antennaPowerSeekBar.setProgress(Integer.valueOf(anntennaPower) - 2);
            }

        // Set printer switch in caption
        boolean isPrinter = ItemDispenseApp.isPrinter();
        switchPrinter.setChecked(isPrinter);

        printerSpinnerID.setEnabled(isPrinter && accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnTestPrint.setEnabled(isPrinter && accessMode == SettingsActivity.ACCESS_MODE_EDIT);

        // Select value of spinner
        if (printerDevicesArrayAdapter != null
                && printerDevicesArrayAdapter.getCount() > 1)
            {
            for (int i = 1; i < printerDevicesArrayAdapter.getCount(); i++)
                {
                if (printerDevicesArrayAdapter.getItem(i).getAddress().equals(ItemDispenseApp.getPrinterDeviceAddress()))
                    {
                    printerSpinnerID.setSelection(i);
                    }
                }
            }
    }

    /**
     * Add Listeners on components
     */
    private void addListenersOnComponents()
    {
        // Create a BroadcastReceiver for ACTION_FOUND
        mReceiver = new BroadcastReceiver()
        {
            // One receiver is registered for both actions. Only ACTION_FOUND is handled, and the
            // discovery-finished broadcast is ignored.
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action))
                    {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // If it's already paired, skip it, because it's been listed already
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED)
                        {
                            // Discovered devices are added to the reader list only, never to the
                            // printer list.
                            blueToothDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                        }
                    }
            }
        };

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered on the activity with each view, so onDestroyView must unregister it through
        // the activity as well.
        getActivity().registerReceiver(mReceiver, filter);
        // Register the BroadcastReceiver for discovery finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getActivity().registerReceiver(mReceiver, filter);

        // UHF
        uhfDeviceSpinnerID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Enable seekbar (in edit mode)
                if (position > 0 && accessMode == SettingsActivity.ACCESS_MODE_EDIT)
                    {
                    antennaPowerSeekBar.setEnabled(true);
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Scanner
        switchScanner.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckedChangedSwitchScanner(isChecked);
        });

        // Printer
        switchPrinter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheckedChangedSwitchPrinter(isChecked);
        });
        // Antenna power
        antennaPowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Progress 0..28 maps to 2..30 dBm. The command goes to the reader only on
                // release, not on every step of a drag.
                updatePowerSetting(seekBar.getProgress() + 2);
                mModel.getCommand().setOutputPower(powerLevel);
                mModel.updateConfiguration();
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // While dragging, only the label and powerLevel change.
                updatePowerSetting(progress + 2);
            }
        });
        //on spinner item selected show and hide value for dBm
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id)
            {
                // Any entry other than the TSL label, including None, hides the power row.
                if (parent.getItemAtPosition(pos).toString()
                        .equals(SettingsActivity.READER_TYPE_TSL))
                    {
                    layoutMaxAntennaPower
                            .setVisibility(View.VISIBLE);
                    } else
                    {
                    layoutMaxAntennaPower.setVisibility(View.GONE);
                    }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        btnTestPrint.setOnClickListener(v -> {
            testPrint();
        });
    }

    private void onCheckedChangedSwitchPrinter(boolean isChecked)
    {
        if (isChecked)
            {
            printerSpinnerID.setEnabled(true);
            btnTestPrint.setEnabled(true);
            } else
            {
            printerSpinnerID.setEnabled(false);
            btnTestPrint.setEnabled(false);
            // Switching off rebuilds the list from the devices paired right now.
            fillPrinterDeviceIDAdapater();
            }
    }

    private void onCheckedChangedSwitchScanner(boolean isChecked)
    {
        if (isChecked)
            {
            deviceTypeSpinner.setEnabled(true);
            uhfDeviceSpinnerID.setEnabled(true);
            antennaPowerSeekBar.setEnabled(true);
            fillUhfTypeAdapter();
            } else
            {
            deviceTypeSpinner.setEnabled(false);
            uhfDeviceSpinnerID.setEnabled(false);
            antennaPowerSeekBar.setEnabled(false);
            // With the scanner off, the type list holds only None, at position 0.
            uhfTypeAdapter.clear();
            uhfTypeAdapter.add(getResources().getString(R.string.txtNone));
            // Rebuilding clears the reader list, which also drops devices added from discovery.
            fillBluetoothDeviceIDAdapater();
            }
    }

    /**
     * Set values for activity
     */
    public void setValuesForActivity()
    {
        //	Initialize fields
        initializeDeviceTab();
        // Values for Device Tab
        ((SettingsActivity) getActivity()).setMultiread(switchScanner.isChecked());
        // By label: with the scanner off, None is alone at position 0.
        ((SettingsActivity) getActivity()).setUhfTagReaderType(SettingsActivity.UHFTagReaderType.codeToObject(SettingsActivity.READER_TYPE_TSL.equals(deviceTypeSpinner.getSelectedItem()) ? 0 : 1));
        ((SettingsActivity) getActivity()).setBlueToothDevice((BlueToothDevice) uhfDeviceSpinnerID.getSelectedItem());
        ((SettingsActivity) getActivity()).setAntennaPower(String.valueOf(powerLevel));

        // Values for Printer
        ((SettingsActivity) getActivity()).setPrinter(switchPrinter.isChecked());
        ((SettingsActivity) getActivity()).setPrinterDevice((BlueToothDevice) printerSpinnerID.getSelectedItem());
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null)
            {
            // Discovery keeps running outside the fragment unless it is cancelled here.
            mBtAdapter.cancelDiscovery();
            }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getCommander().removeResponder(responderLog);
        // Unregister broadcast listeners
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Get commander
     *
     * @return the application's commander
     */
    protected AsciiCommander getCommander()
    {
        return ((ItemDispenseApp) getActivity().getApplication()).getCommander();
    }


    private void testPrint()
    {
        BlueToothDevice selectedPrinter = (BlueToothDevice) printerSpinnerID.getSelectedItem();
        // With no selection (empty list), an empty address is passed on.
        String macAddress = selectedPrinter != null ? selectedPrinter.getAddress() : "";
        PrintViaBluetooth zplPrint = new PrintViaBluetooth(getActivity(), macAddress);
        zplPrint.sendZplOverBluetooth(null, 0, true);
    }

    /**
     * Update Power Settings
     *
     * @param powerDbm
     */
    private void updatePowerSetting(int powerDbm)
    {
        powerLevel = powerDbm;
        maxAntennaPower.setText(powerLevel + getResources().getString(R.string.dBm));

    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void enableFieldsBasedOnAccessMode()
    {
        // Fields are only editable in edit mode
        switchScanner.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && deviceHasBluetooth);
        deviceTypeSpinner.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        antennaPowerSeekBar.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        uhfDeviceSpinnerID.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);

        switchPrinter.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && deviceHasBluetooth);
        printerSpinnerID.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnTestPrint.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
    }
}
