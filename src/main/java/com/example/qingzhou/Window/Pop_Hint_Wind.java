/*
 * A Dialog-based prompt with a title, a message, the Buttom_View pair and an extra bt_look_AD
 * button. create inflates wind_msg_hint into a second Pop_Hint_Wind styled R.style.Dialog, wires
 * its buttons and shows that instance. This instance keeps references to the inflated views, so
 * set_msg called after create changes the dialog on screen. Taps dismiss the shown dialog, then
 * report put_type 0 for cancel, 1 for confirm or 2 for bt_look_AD, always with result 1.
 */
package com.example.qingzhou.Window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

public class Pop_Hint_Wind extends Dialog {
    /**
     * create depends on this context, which only the first two constructors set.
     */
    private Context context;

    public TextView tv_hint_msg;
    public TextView tv_title;
    private Buttom_View bt_view;

    public Button bt_look_AD;
    public Call_Back call_back;


    public Pop_Hint_Wind(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public Pop_Hint_Wind(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected Pop_Hint_Wind(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * This must run before set_msg, because it is what assigns tv_title, tv_hint_msg and bt_view.
     */
    public void create(){

        final LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The dialog shown and dismissed is this new instance, not the one create is called on.
        final Pop_Hint_Wind dialog = new Pop_Hint_Wind(context,R.style.Dialog);
        View view = layoutInflater.inflate(R.layout.wind_msg_hint,null);


        bt_view = view.findViewById(R.id.bt_view);
        bt_look_AD = view.findViewById(R.id.bt_look_AD);
        tv_title = view.findViewById(R.id.tv_title);
        tv_hint_msg = view.findViewById(R.id.tv_hint_msg);
//        底部的两个操作按钮

        bt_view.call_back = new Call_Back() {
            @Override
            public void onSuccess(int put_type, Object result) {
                // Dismissal comes first and happens even when no call_back is set.
                dialog.dismiss();
                if (call_back != null)
                    call_back.onSuccess(put_type,1);
            }
        };

        bt_look_AD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (call_back != null)
                    call_back.onSuccess(2,1);
            }
        });

        dialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);
        dialog.show();


    }

//  显示标题，消息，且两个按钮的文字可自定
    public void set_msg(String title,String msg,String[] titles){
        // An empty title hides the title row; for example, set_msg("", "Saved", titles) shows only
        // the message.
        tv_title.setVisibility((title.length()==0)?View.GONE:View.VISIBLE);
        tv_title.setText(title);
        tv_hint_msg.setText(msg);

//        这里只控制两边
        if (titles.length == 2){
            bt_view.bt_cancel.setText(titles[0]);//左边按钮
            bt_view.bt_ensure.setText(titles[1]);//右边按钮
        }
    }




}
