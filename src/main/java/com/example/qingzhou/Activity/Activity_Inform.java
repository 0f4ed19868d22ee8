/*
 * Lists notices in a vertical RecyclerView through Adapter_Notice. The "Title" intent extra sets
 * the screen title and also picks the notice type. The type is fixed before the adapter is built
 * and is never changed afterwards.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Adapter.Adapter_Notice;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

public class Activity_Inform extends AppCompatActivity {

    private RecyclerView Recyc_Inform;
    private Adapter_Notice adapter;
    private Context context;
    private UserMessage userMessage;
    private TextView tv_Inform_Message;
    private ProgressBar loading;
    private String Title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);
        context = this;
        Function_Gather.SetZhangTai(this);
        // userMessage takes the application-wide user reference when the activity is created.
        userMessage = MyAppliction.user_msg;
        tv_Inform_Message = findViewById(R.id.tv_Inform_Message);
        Recyc_Inform = findViewById(R.id.Recyc_Inform);
        loading = findViewById(R.id.loading);
        Title = getIntent().getStringExtra("Title");

        Function_Gather.Set_Title(this, Title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        Recyc_Inform.setLayoutManager(layoutManager);
        // Title maps to Type: "官方公告" gives 0, "系统通知" gives 1 and "支付助手" gives 2; any other title
        // falls back to 0 and also calls ShowMessage.
        int Type = 0;

        if (Title.equals("官方公告")) {
            // Only the official-announcements case clears the message text view.
            tv_Inform_Message.setText("");
            Type = 0;
        } else if (Title.equals("系统通知")) {
            Type = 1;
        } else if (Title.equals("支付助手")) {
            Type = 2;
        } else {
            Type = 0;
            ShowMessage();
        }


        adapter = new Adapter_Notice(context, Type);
        Recyc_Inform.setAdapter(adapter);


    }


    public void ShowMessage() {


    }
}
