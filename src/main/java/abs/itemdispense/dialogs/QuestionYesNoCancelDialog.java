/*
 * Asks a question with Yes, No and Cancel buttons, reports the choice to the hosting activity,
 * then closes. The title and message come from the arguments under PARAM_TITLE and PARAM_MESSAGE.
 * onCreateDialog stores the message before onCreateView puts it into the layout. The activity
 * captured in onCreate supplies the context for the theme and also acts as the listener, so it
 * must implement QuestionYesNoCancelDialogListener.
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

public class QuestionYesNoCancelDialog extends DialogFragment {
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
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
		// Without arguments the dialog has no title, and the message reaches setText as null,
		// leaving the text blank.
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			this.message = args.getString(PARAM_MESSAGE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.OrangeDarkTheme);
		final View view = View.inflate(contextThemeWrapper, R.layout.dialog_question_yes_no_cancel, null);

		final TextView txtMessage = view.findViewById(R.id.txtMessageYesNo);
		final Button btnYes = view.findViewById(R.id.btnY);
		final Button btnNo = view.findViewById(R.id.btnN);
		final Button btnCancel = view.findViewById(R.id.btnC);

		txtMessage.setText(this.message);

		btnYes.setOnClickListener(v -> onClickBtnYes());
		btnNo.setOnClickListener(v -> onClickBtnNo());
		btnCancel.setOnClickListener(v -> onClickBtnCancel());

		return view;
	}

	/**
	 * The cast throws ClassCastException if the host activity does not implement the listener. The
	 * callback runs before dismiss, while the dialog is still showing; the other two buttons
	 * follow the same order.
	 */
	private void onClickBtnYes() {
		((QuestionYesNoCancelDialogListener) this.activity).actionYesQYNC();
		dismiss();
	}

	private void onClickBtnCancel() {
		((QuestionYesNoCancelDialogListener) this.activity).actionCancelQYNC();
		dismiss();
	}

	private void onClickBtnNo() {
		((QuestionYesNoCancelDialogListener) this.activity).actionNoQYNC();
		dismiss();
	}

	/**
	 * One callback per button; each one is called once per click, just before the dialog closes.
	 */
	public interface QuestionYesNoCancelDialogListener {
		void actionYesQYNC();

		void actionNoQYNC();

		void actionCancelQYNC();
	}
}
