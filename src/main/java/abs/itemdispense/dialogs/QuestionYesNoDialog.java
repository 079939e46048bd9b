/*
 * Asks a question with Yes and No buttons, forwards the answer to the hosting activity and closes.
 * The PARAM_TITLE and PARAM_MESSAGE arguments set the title in onCreateDialog and the message text
 * in onCreateView, which the framework calls afterwards. The activity stored in onCreate must
 * implement QuestionYesNoDialogListener.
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

public class QuestionYesNoDialog extends DialogFragment {

	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_MESSAGE = "PARAM_MESSAGE";
	private Activity activity;
	private String message;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		final Bundle args = getArguments();
		// Back presses and taps outside are not disabled here, so the dialog can also close
		// without either callback being called.
		if (args != null) {
			dialog.setTitle(args.getString(PARAM_TITLE));
			this.message = args.getString(PARAM_MESSAGE);
		}
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.activity.getApplicationContext(), R.style.OrangeDarkTheme);
		final View view = View.inflate(contextThemeWrapper, R.layout.dialog_question_yes_no, null);

		final TextView txtMessage = view.findViewById(R.id.txtMessageYesNo);
		final Button btnYes = view.findViewById(R.id.btnY);
		final Button btnNo = view.findViewById(R.id.btnN);

		txtMessage.setText(this.message);

		btnYes.setOnClickListener(v -> onClickBtnYes());
		btnNo.setOnClickListener(v -> onClickBtnNo());

		return view;
	}

	/**
	 * Calls the listener first, then dismisses. A host that does not implement the interface makes
	 * the cast throw ClassCastException.
	 */
	private void onClickBtnYes() {
		((QuestionYesNoDialogListener) this.activity).actionYes();
		dismiss();
	}

	private void onClickBtnNo() {
		((QuestionYesNoDialogListener) this.activity).actionNo();
		dismiss();
	}

	/**
	 * Implemented by the activity that shows this dialog.
	 */
	public interface QuestionYesNoDialogListener {
		void actionYes();

		void actionNo();
	}
}
