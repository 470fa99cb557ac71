package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks whether to save before leaving an editor. The result carries "code": "11" to save, "12"
 * to leave without saving.
 */
public class ConfirmLeaveBeforeSave extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_leave);
        findViewById(R.id.btnSave).setOnClickListener(v -> answer("11"));
        findViewById(R.id.btnLeave).setOnClickListener(v -> answer("12"));
    }

    private void answer(String code) {
        Intent result = new Intent();
        result.putExtra("code", code);
        setResult(RESULT_OK, result);
        finish();
    }
}
