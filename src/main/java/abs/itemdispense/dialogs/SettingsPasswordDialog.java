/*
 * Lets the user open the settings screen read-only, or in edit mode after a password check. The
 * title and a navigation flag come from the arguments, and the flag is passed unchanged in the
 * intent that starts SettingsActivity. The radio buttons enable or disable the password field and
 * the soft keyboard. The confirm button launches at once in view mode; in edit mode it first
 * compares the typed text with the value stored under SETTINGSPASSWORDIDA in the configuration
 * database.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

/**
 * Chooses read-only or password-protected edit access to SettingsActivity and passes the choice as
 * PARAM_ACCESS_MODE, ACCESS_MODE_VIEW or ACCESS_MODE_EDIT.
 */
public class SettingsPasswordDialog extends DialogFragment {

	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_CALLED_FROM_NAVIGATION = "calledFromNavigation";
	private Activity activity;
	/**
	 * False unless the arguments contain PARAM_CALLED_FROM_NAVIGATION.
	 */
	private boolean isCalledFromNavigation;
	private EditText editPassword;
	private RadioButton radioViewMode;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			if (args.containsKey(PARAM_CALLED_FROM_NAVIGATION)) {
				this.isCalledFromNavigation = args.getBoolean(PARAM_CALLED_FROM_NAVIGATION);
			}
		}
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.OrangeDarkTheme);
		final View view = View.inflate(contextThemeWrapper, R.layout.dialog_settings_password, null);

		this.radioViewMode = view.findViewById(R.id.radioViewMode);
		final RadioButton radioEditMode = view.findViewById(R.id.radioEditMode);
		this.editPassword = view.findViewById(R.id.passwordSettings);
		// The field starts enabled only if the layout has edit mode checked at the start.
		this.editPassword.setEnabled(radioEditMode.isChecked());
		final Button btnYes = view.findViewById(R.id.btnQYes);
		final Button btnNo = view.findViewById(R.id.btnQNo);

		this.radioViewMode.setOnClickListener(v -> onClickRadioViewMode());

		radioEditMode.setOnClickListener(v -> onClickRadioEditMode());

		btnYes.setOnClickListener(v -> onClickBtnYes());
		btnNo.setOnClickListener(v -> onClickBtnCancel());

		return view;
	}

	private void onClickBtnCancel() {
		this.editPassword.setEnabled(false);
		// Hides the soft keyboard that edit mode may have forced open, then closes.
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dismiss();
	}

	private void onClickBtnYes() {
		if (this.radioViewMode.isChecked()) {
			// View mode skips the password check entirely.
			dismiss();

			final Intent intent = new Intent(this.activity, SettingsActivity.class);
			intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_VIEW);
			intent.putExtra(PARAM_CALLED_FROM_NAVIGATION, this.isCalledFromNavigation);
			startActivity(intent);
		} else {
			String password = "";
			final String hostIDA = ItemDispenseApp.getHostIP();
			// The stored password is looked up only when a host IP is set; otherwise password
			// stays empty.
			if ((hostIDA != null) && !"".equals(hostIDA)) {
				final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
				// A missing row or a null value also leaves password empty.
				final ConfigurationDTO configurationDTO = databaseHelper.getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA");
				if (configurationDTO != null) {
					if (configurationDTO.getPropertyValue() != null) {
						password = configurationDTO.getPropertyValue();
					}
				}
			}
			// An empty stored password rejects every entry. The typed text is trimmed but the
			// stored one is not, so a typed " 1234 " matches a stored "1234". On failure the
			// dialog stays open for another try.
			if ("".equals(password) || !this.editPassword.getText().toString().trim().equals(password)) {
				CustomToast.showLong(this.activity, R.string.msgInvalidPassword);
			} else {
				getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				dismiss();
				final Intent intent = new Intent(this.activity, SettingsActivity.class);
				intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
				intent.putExtra(PARAM_CALLED_FROM_NAVIGATION, this.isCalledFromNavigation);
				startActivity(intent);
			}
		}
	}

	private void onClickRadioEditMode() {
		this.editPassword.setEnabled(true);
		this.editPassword.requestFocus();
		// Focus is requested first so that the forced keyboard types into the password field.
		Utils.showKeyboardForced(getActivity());
	}

	private void onClickRadioViewMode() {
		this.editPassword.setEnabled(false);
		// Clears any typed password, so switching back to edit mode starts with an empty field.
		this.editPassword.setText(null);
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

}
