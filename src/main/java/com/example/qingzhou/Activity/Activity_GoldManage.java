/*
 * Only shows the activity_gold_manage layout; it keeps no state and registers no listeners.
 */
package com.example.qingzhou.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;

public class Activity_GoldManage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_manage);
    }
}
