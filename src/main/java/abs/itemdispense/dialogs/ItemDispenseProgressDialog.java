package abs.itemdispense.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class ItemDispenseProgressDialog extends ProgressDialog {

	public ItemDispenseProgressDialog(final Context context) {
		// A spinner; the dialog cannot be dismissed by Back.
		super(context);
		this.setProgressStyle(STYLE_SPINNER);
		this.setCancelable(false);
		this.setIndeterminate(true);
	}
}
