/*
 * Generic option-menu page. It reads a title from the "title" extra and a JSON array of
 * Function_Sele entries from the "function" extra. It sets the page title, then passes the list
 * together with the app-wide MyAppliction.user_msg to the Function_Sele_View that renders it.
 */
package com.example.qingzhou.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Custom_View.Function_Sele_View;
import com.example.qingzhou.Data_Model.Function_Sele;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

import java.util.List;

public class Activity_SystemSet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        Function_Gather.SetZhangTai(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The caller must put the list in as a JSON array string under "function", matching
        // Function_Sele's fields.
        List<Function_Sele> function = JSON.parseArray(intent.getStringExtra("function"), Function_Sele.class);
        Function_Gather.Set_Title(this,title);
        Function_Sele_View function_sele_view = findViewById(R.id.function_view);
        function_sele_view.set_function_data(function, MyAppliction.user_msg);
    }
}
