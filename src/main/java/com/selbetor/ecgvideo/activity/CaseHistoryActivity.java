/*
 * Displays the static case-history layout without loading any data, and onBack closes the screen.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.view.View;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;

public class CaseHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_history);
    }

    public void onBack(View view) {
        finish();
    }
}
