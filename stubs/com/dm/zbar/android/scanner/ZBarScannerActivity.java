package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN of the ZBar camera scanner, which cannot be had here. There is no camera: it finishes at
 * once, with RESULT_OK and the code when it was started with the extra SCAN_RESULT, else with
 * RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(SCAN_RESULT);
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
