/*
 * Shows a titled message with one button that only dismisses the dialog. The title and message are
 * read from the arguments in onCreateDialog, which the framework runs before onCreateView places
 * the message into the layout.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SimpleMessageDialog extends DialogFragment {

	/**
	 * These keys are private, so only code inside this class can name them when building the
	 * arguments.
	 */
	private static final String PARAM_TITLE = "PARAM_TITLE";
	private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
	private Activity activity;
	protected String message;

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
			// Without arguments the dialog has no title, and setText receives null, so the message
			// is blank.
			this.message = args.getString(PARAM_MESSAGE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.OrangeDarkTheme);
		final View view = View.inflate(contextThemeWrapper, R.layout.dialog_message_box, null);

		final TextView txtMessage = view.findViewById(R.id.txtMessageYesNo);
		final Button btnYes = view.findViewById(R.id.btnY);

		txtMessage.setText(this.message);

		btnYes.setOnClickListener(v -> dismiss());

		return view;
	}
}
