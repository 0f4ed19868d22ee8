/*
 * Shows the activity_select layout and nothing else; it registers no listeners and keeps no state.
 */
package com.example.qingzhou.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;

public class SelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

    }
}
