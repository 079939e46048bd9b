/*
 * Shows a warning that names a permission, read from the fragment arguments, and explains a step
 * for granting it; its single button only dismisses it. The framework calls onCreate, then
 * onCreateDialog, then onCreateView, so the activity and the permission name are both stored
 * before the view formats them into its two texts.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class PermissionDialog extends DialogFragment {
	public static final String PARAM_PERMISSION_NAME = "PARAM_PERMISSION_NAME";
	private Activity activity;
	private String permissionName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onCreateView, which builds its themed context from this activity's application
		// context.
		this.activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getResources().getString(R.string.titleWarning));
		final Bundle args = getArguments();
		if (args != null) {
			// Without arguments, permissionName stays null when the texts below are formatted.
			this.permissionName = args.getString(PARAM_PERMISSION_NAME);
		}
		// Back presses and taps outside are both ignored, so the OK button is the only way to
		// close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.OrangeDarkTheme);
		final View view = View.inflate(contextThemeWrapper, R.layout.dialog_permission, null);

		final TextView txtTitle = view.findViewById(R.id.txtTitle);
		final TextView txtPoint4 = view.findViewById(R.id.txtPoint4);
		final Button btnOk = view.findViewById(R.id.btnOk);

		// valorizzo le label associate alle variabili di output
		txtTitle.setText(getString(R.string.msgRaPermission, this.permissionName));
		txtPoint4.setText(Html.fromHtml(getString(R.string.msgPermissionStep4, this.permissionName)));

		btnOk.setOnClickListener(v -> dismiss());

		return view;
	}
}
