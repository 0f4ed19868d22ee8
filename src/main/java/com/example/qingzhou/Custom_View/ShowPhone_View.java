/*
 * Hosts a RecyclerView whose content comes from an Adapter_Show_Phone built from a chat object and
 * a theme message. The XML constructor inflates show_phone_view and finds the list. setPhone must
 * then be called to give the list an adapter and a vertical layout manager that refuses vertical
 * scrolling.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Adapter.Adapter_Show_Phone;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.R;

public class ShowPhone_View extends LinearLayout {
    private Context context;
    private RecyclerView recyc_View;
    public Adapter_Show_Phone adapter;
    public ShowPhone_View(Context context) {
        super(context);
    }

    /**
     * recyc_View is found only in this constructor, which is also the only one that stores the
     * context.
     */
    public ShowPhone_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ShowPhone_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.show_phone_view, this);
        recyc_View = view.findViewById(R.id.recyc_View);
    }

    public void setPhone(Chat_Obj chat_obj, Theme_Msg theme_msg){
        // Every call builds a fresh adapter and layout manager and replaces the public adapter
        // field, so earlier references to the old adapter no longer match what is shown.
        adapter = new Adapter_Show_Phone(context,chat_obj,theme_msg);
        LinearLayoutManager linearLayout = new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                // With vertical scrolling refused, the list does not scroll on its own when
                // dragged.
                return false;//禁止滑动
            }
        };
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        recyc_View.setLayoutManager(linearLayout);
        recyc_View.setAdapter(adapter);
    }
}
