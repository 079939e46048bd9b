package abs.itemdispense.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class ItemDispenseProgressDialog extends ProgressDialog {

	public ItemDispenseProgressDialog(final Context context) {
		// Style 0 is the spinner; the dialog cannot be dismissed by Back.
		super(context);
		this.setProgressStyle(0);
		this.setCancelable(false);
		this.setIndeterminate(true);
	}
}
