/*
 * The main menu screen inside the navigation frame. Its three buttons start the location
 * selection, the wearer selection and the garment scan screens.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The main menu, opened after the login: issue garments, wearer inquiry and garment scan.
 */
public class MainMenuOptionActivity extends NavigationActivity {

    private static final String TAG = MainMenuOptionActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            FrameLayout frameLayout = findViewById(R.id.flContent);
            frameLayout.addView(getLayoutInflater().inflate(R.layout.activity_main_menu_option, frameLayout, false));

            // Issuing starts by choosing a location, before any wearer is picked.
            findViewById(R.id.btnIssueGarments).setOnClickListener(v -> startActivity(new Intent(this, SelectLocationActivity.class)));
            findViewById(R.id.btnWearerInquiry).setOnClickListener(v -> openWearerInquiry());
            findViewById(R.id.btnGarmentScan).setOnClickListener(v -> startActivity(new Intent(this, ScanGarmentActivity.class)));
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    private void openWearerInquiry() {
        Intent intent = new Intent(this, SelectWearerActivity.class);
        // The wearer inquiry reuses SelectWearerActivity, marked by this extra. The key has to
        // match the one that screen reads.
        intent.putExtra("isCalledForWearerInquiry", true);
        startActivity(intent);
    }

    @Override
    public void updateUI() {
        // Nothing on this screen shows synchronized data.
    }
}
