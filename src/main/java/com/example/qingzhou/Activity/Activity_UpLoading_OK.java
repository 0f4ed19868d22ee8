/*
 * Confirmation screen that replaces its layout's message with an optional "hintMsg" extra and
 * closes itself when its single button is tapped.
 */
package com.example.qingzhou.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

public class Activity_UpLoading_OK extends AppCompatActivity implements View.OnClickListener{

    private Button bt_UpLoading_OK ;
    private TextView tv_Upload_Message ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_loading_ok);
        Function_Gather.SetZhangTai(this);
        bt_UpLoading_OK = (Button)findViewById(R.id.bt_UpLoading_OK) ;
        tv_Upload_Message = (TextView)findViewById(R.id.tv_Upload_Message);
        bt_UpLoading_OK.setOnClickListener(this);
        Intent intent = getIntent();
        String hintMsg = intent.getStringExtra("hintMsg");
        // When the extra is absent or Function_Gather.isEmpty reports it empty, the layout's own
        // text stays.
        if (!Function_Gather.isEmpty(hintMsg))
            tv_Upload_Message.setText(hintMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_UpLoading_OK :
                // Finishing returns to whichever screen started this one.
                this.finish();
                break ;
            default:
                break;
        }
    }
}
