/*
 * A bottom bar with a cancel button and a confirm button, inflated from wind_buttom_view, that
 * reports clicks through call_back as put_type 0 for cancel or 1 for confirm, always with result
 * 1. Only the two-argument constructor, which is the one used when the view is inflated from XML,
 * calls Init_view. The other constructors leave both buttons null, so set_ensure_title and click
 * handling depend on XML inflation.
 */
package com.example.qingzhou.Window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

/**
 * 	弹窗底部，有 确定与取消按钮
 */
public class Buttom_View extends RelativeLayout implements View.OnClickListener {

    public Button bt_cancel,bt_ensure;//取消，确定按钮
    public Call_Back call_back;

    public Buttom_View(Context context) {
        super(context);
    }

    public Buttom_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init_view(context);
    }

    public Buttom_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void Init_view(Context context){
        LayoutInflater.from(context).inflate(R.layout.wind_buttom_view,this);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_ensure = findViewById(R.id.bt_ensure);

        bt_ensure.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
    }

    public void set_ensure_title(String title){
        // This needs Init_view to have run; otherwise bt_ensure is null.
        bt_ensure.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                // With no call_back set, taps on either button do nothing.
                if (call_back != null) call_back.onSuccess(0,1);
                break;

            case R.id.bt_ensure:
                if (call_back != null) call_back.onSuccess(1,1);
                break;
        }
    }
}
