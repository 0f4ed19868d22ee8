/*
 * A placeholder for lists with nothing to show: a hint text plus a retry button. Retry calls
 * call_back.onSuccess(1, 1) when a callback is set. set_data_start turns status flags into a
 * message and decides whether retry is offered.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

public class NoData_Hint_View extends RelativeLayout {

    public Call_Back call_back;

    private Button bt_retry;
    private TextView tv_hint;
    private Context context;

    public NoData_Hint_View(Context context) {
        this(context, null);
    }

    /**
     * Every constructor stores the context and inflates the layout, so tv_hint and bt_retry are
     * always set.
     */
    public NoData_Hint_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NoData_Hint_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.custom_no_data_view, this);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        bt_retry = (Button) findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call_back != null) {
                    call_back.onSuccess(1, 1);
                }
            }
        });
    }

    public void set_hint_msg(String msg) {
        tv_hint.setText(msg);
    }

    /**
     * Flags are checked in the order 0, 1, 2, and the first true one wins. 0 means no more data, 1
     * a failed load (the only case that shows retry), and 2 loading; all false also shows loading.
     * For example, {false, true, true} gives the failure text with retry visible.
     */
    public void set_data_start(boolean[] data_start) {
        if (data_start[0]) {
            //没有更多数据
            tv_hint.setText("没有更多数据了...");
            bt_retry.setVisibility(GONE);
        } else if (data_start[1]) {
            //系统问题，数据无法加载
            tv_hint.setText("加载数据失败...");
            bt_retry.setVisibility(VISIBLE);
        } else if (data_start[2]) {
            //数据正在加载
            tv_hint.setText("努力加载中...");
            bt_retry.setVisibility(GONE);
        } else {
            //数据正在加载
            tv_hint.setText("努力加载中...");
            bt_retry.setVisibility(GONE);
        }
    }
}
