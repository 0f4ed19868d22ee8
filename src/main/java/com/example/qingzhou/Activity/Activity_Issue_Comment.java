/*
 * Only shows the activity_issue_comment layout; it keeps no state and registers no listeners.
 */
package com.example.qingzhou.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;

public class Activity_Issue_Comment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_comment);
    }
}
