/*
 * Lets the user choose which kind of post to publish. After setting the status bar and title, it
 * fills the Function_Sele_View with the need_form_select list from the server settings held in
 * MyAppliction, together with the app-wide logged-in user.
 */
package com.example.qingzhou.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.Custom_View.Function_Sele_View;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

/**
 * 发布页面
 */
public class Activity_Theme_Issue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_issue);
        Function_Gather.SetZhangTai(this);//设置沉浸式状态
        Function_Gather.Set_Title(this, "发布信息类型选择");
        Function_Sele_View function_sele_view = findViewById(R.id.function_view);
        UserMessage user_msg = MyAppliction.user_msg;
        function_sele_view.set_function_data(MyAppliction.serVer_ini_data.getNeed_form_select(), user_msg);
    }
}
