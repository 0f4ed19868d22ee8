/*
 * Shows the chat list tab: a vertical RecyclerView backed by Adapter_MQ_MSG, refreshed on resume
 * and whenever a COMMUNICATION broadcast arrives with number 1. The adapter reports back through
 * call_back. Position 0 passes the pressed item view, below which the drop-down menu is placed and
 * shown; any other position passes the selected MqMessage. The menu then marks that chat read or
 * deletes it, using the stored message.
 */
package com.example.qingzhou.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.Activity_MainTabBar;
import com.example.qingzhou.Adapter.Adapter_MQ_MSG;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.DB_Handle;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Msg extends Fragment {

    private RecyclerView Recyc_Tabar_Message; //消息
    private TextView tv_no_msg;//没有消息提示

    public Adapter_MQ_MSG adapter;

    private IntentFilter intentFilter; //通信过滤器
    private Communication_GB communication_gb;//通信广播

    private XCDropDownListView xcd_msg_handle;//消息处理
    private MqMessage sele_message; //选择的消息


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_msg, null);

        Recyc_Tabar_Message = view.findViewById(R.id.Recyc_Tabar_Message);
        tv_no_msg = view.findViewById(R.id.tv_no_msg);

        xcd_msg_handle = view.findViewById(R.id.xcd_msg_handle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        Recyc_Tabar_Message.setLayoutManager(layoutManager);

        adapter = new Adapter_MQ_MSG(getContext(), tv_no_msg);

        // Assigned before the adapter is attached, so item presses reach the fragment through
        // call_back.
        adapter.call_back = call_back;
        Recyc_Tabar_Message.setAdapter(adapter);

//        消息更新广播
        intentFilter = new IntentFilter();
        // Only this action reaches Communication_GB, which then filters further on the number
        // extra.
        intentFilter.addAction("android.intent.action.COMMUNICATION");
        communication_gb = new Communication_GB();
        //动态注册广播
        view.getContext().registerReceiver(communication_gb, intentFilter);


//        消息处理菜单
        List<String> items = new ArrayList<>();
        items.add("全部已读");
        items.add("删除聊天");


        xcd_msg_handle.setItemsData(new ArrayList<>(items));
        xcd_msg_handle.setiCallback(new XCDropDownListView.ICallback() {
            @Override
            public void callback(String item, int pos) {

                Log.d("选择信息", JSON.toJSONString(sele_message));

                if (item.equals("全部已读")) {
                    // Both choices use the chat partner's user_id from sele_message, so the
                    // message callback must have run first.
                    DB_Handle.get(getContext()).upUnreadMsg(sele_message.getChat_obj().getUser_id());
                    adapter.refresh_msg();
                } else if (item.equals("删除聊天")) {
                    DB_Handle.get(getContext()).delete_user_msg(sele_message.getChat_obj().getUser_id());
                    // The message is dropped from adapter.all_msg as well as from the database
                    // before refresh_msg.
                    adapter.all_msg.remove(sele_message);
                    adapter.refresh_msg();
                }
                // The tab bar's unread badge is recounted, so it follows at once.
                ((Activity_MainTabBar) getActivity()).receive_msg();

            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getView().getContext().unregisterReceiver(communication_gb);//注销广播
    }

    @Override
    public void onResume() {
        super.onResume();


        // adapter is null only before the first onCreateView.
        if (adapter != null) {
            Log.d("界面激活", "d");
            adapter.refresh_msg();
        }

    }

    private Call_Back call_back = new Call_Back() {
        @Override
        public void onSuccess(int position, Object object) {

            if (position == 0) {

                View view = (View) object;

                int[] location = new int[2];
                view.getLocationOnScreen(location);

                int view_x = location[0];
                int view_y = location[1];
                int view_height = view.getHeight();
                int view_width = view.getWidth();
                int width = xcd_msg_handle.getWidth();
                // setX and setY take the parent's coordinates, so its screen position is taken off.
                int[] parent_location = new int[2];
                ((View) xcd_msg_handle.getParent()).getLocationOnScreen(parent_location);

//                弹窗在消息下方水平居中
                int wt = view_width - width;
                // Centres the menu under the item: a 1080 px item and a 400 px menu give an offset
                // of 340. A menu wider than the item aligns with the item's left edge instead.
                if (wt > 0) wt = wt / 2;
                else wt = 0;
                xcd_msg_handle.setX(view_x + wt - parent_location[0]);

                // Places the menu's top at the item's bottom edge.
                xcd_msg_handle.setY(view_y + view_height - parent_location[1]);

//            显示弹窗
                xcd_msg_handle.showPopWindow();
            } else {
                sele_message = (MqMessage) object;
            }

        }
    };


    class Communication_GB extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other number, including the default 0 when the extra is missing, is ignored.
            int number = intent.getIntExtra("number", 0);
            if (number == 1) {
                adapter.refresh_msg();
            }
        }
    }

}
