/*
 * A DialogFragment message box with a title, a message and the two Buttom_View buttons. Once its
 * views exist, onCreateView sends put_type 1000 through call_back, which is the point at which the
 * caller can use the set_msg overloads. Button taps are passed on as 0 for cancel or 1 for
 * confirm, and then the dialog dismisses itself. call_back has to be set before the fragment is
 * shown, because onCreateView calls it without a null check.
 */
package com.example.qingzhou.Window;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

public class Msg_Hint_Wind extends DialogFragment {



    public TextView tv_hint_msg;
    public TextView tv_title;
    private Buttom_View bt_view;

    public Call_Back call_back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wind_msg_hint,container,false);

        tv_title = view.findViewById(R.id.tv_title);
        tv_hint_msg = view.findViewById(R.id.tv_hint_msg);
//        底部的两个操作按钮
        bt_view = view.findViewById(R.id.bt_view);

        // The TextViews are null until the lines above run, so this notification marks when the
        // set_msg methods become usable.
        call_back.onSuccess(1000,0);

        bt_view.call_back = new Call_Back() {
            @Override
            public void onSuccess(int put_type, Object result) {
                // Buttom_View already sends 0 or 1, so the mapping keeps 0 and turns anything else
                // into 1, and the result is always 0.
                call_back.onSuccess((put_type == 0)?0:1,0);
                Msg_Hint_Wind.this.dismiss();
            }
        };

        return view;
    }

//    单纯的只显示消息
    public void set_msg(String msg){
        tv_hint_msg.setText(msg);
    }

//    显示消息与标题
    public void set_msg(String title,String msg){
        tv_title.setText(title);
        tv_hint_msg.setText(msg);
    }

//  显示标题，消息，且两个按钮的文字可自定
    public void set_msg(String title,String msg,String[] titles){
        tv_title.setText(title);
        tv_hint_msg.setText(msg);

//        这里只控制两边
        if (titles.length == 2){
            bt_view.bt_cancel.setText(titles[0]);//左边按钮
            bt_view.bt_ensure.setText(titles[1]);//右边按钮
        }
    }
}
