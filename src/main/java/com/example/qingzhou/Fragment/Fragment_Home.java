/*
 * Hosts the home topic list, a Theme_LIst_View that fetches its own data, along with a city
 * picker, a search entry, a back-to-top button and pull-to-refresh. At creation the saved city is
 * read and put into the list's filter before the first load starts. Picking a city updates the
 * label, the filter and the saved setting, then reloads. Refresh and reload both replace the
 * list's theme_msg with an empty list and call start_get_data. A receiver stops the spinner on
 * broadcast type 1 and drops one user's posts on type 3.
 */
package com.example.qingzhou.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.qingzhou.Activity.Activity_Search;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Window.CustomDialog;

import java.util.ArrayList;
import java.util.List;

//论题首页界面

public class Fragment_Home extends Fragment {
    private SwipeRefreshLayout Srl_Home;//下拉刷新
    private TextView tv_sele_city;//搜索城市名称
    private Theme_LIst_View theme_view;//论题列表视图
    private Context context;//上下文环境
    private Button bt_Fanhui;//返回顶端按钮
    private THEME_HANDL theme_handl;//论题广播，视图销毁时注销

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,null);
        context = view.getContext();

        // Finds the views that read_app_set writes to, so it must run first.
        init_view(view);//初始化视图组件
        // Puts the saved city on the filter before start_get_data, so the first load uses it.
        read_app_set();//读取应用配置

        //列表视图开始获取数据
        theme_view.start_get_data();
        DownRefresh();//设置列表下拉刷新

        //广播意图
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.THEME_HANDL);
        ContextCompat.registerReceiver(context, theme_handl = new THEME_HANDL(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(theme_handl);//注销广播
    }

    private void init_view(View view){//初始化视图组件
        //获取控件
        tv_sele_city = (TextView)view.findViewById(R.id.tv_sele_city);
        theme_view = (Theme_LIst_View)view.findViewById(R.id.theme_view);
        Srl_Home = (SwipeRefreshLayout)view.findViewById(R.id.Srl_Home);
        bt_Fanhui = (Button)view.findViewById(R.id.bt_Fanhui);

        //监听器
        bt_Fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to row 0 with no smooth scrolling.
                theme_view.recyc_view.scrollToPosition(0);//移动到顶部
            }
        });

        LinearLayout layout_sele_city = (LinearLayout)view.findViewById(R.id.layout_sele_city);//选择城市布局
        layout_sele_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity();//选择城市
            }
        });

        LinearLayout layout_seek = (LinearLayout)view.findViewById(R.id.layout_seek);//搜索
        layout_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Activity_Search.class);
                //不使用切换动画
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        //屏蔽定位
        layout_sele_city.setVisibility(MyAppliction.serVer_ini_data.isAudit()?View.GONE:View.VISIBLE);
    }

    private void read_app_set(){//读取应用配置
        Location_Msg location_msg = AppData.read_Location_msg(context);
        tv_sele_city.setText(location_msg.getSele_city());
        // Changes the filter's own location object in place, so later loads pick up the city.
        theme_view.themeScreen.getLocation_msg().setSele_city(location_msg.getSele_city());
    }

    //刷新
    public void DownRefresh(){
        Srl_Home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and reloads; the spinner keeps turning until a type 1 broadcast
                // arrives.
                theme_view.theme_msg = new ArrayList<>();
                theme_view.start_get_data();
            }
        });
    }

    class THEME_HANDL extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and matches neither branch.
            int data_type = intent.getIntExtra("number",0);

            if(data_type == 1){
                Srl_Home.setRefreshing(false);//取消刷新动画
            }else if(data_type == 3){//删除用户论题
                int user_id = intent.getIntExtra("user_id",0);
                delete_user_theme(user_id);
            }
        }
    }

    //删除指定用户的论题
    private void delete_user_theme(int user_id){
        // Builds a filtered copy rather than removing while iterating. IDs are compared as
        // strings, so user_id 7 drops every post whose getUserID is "7".
        List<Theme_Msg> new_theme = new ArrayList<>();
        for(Theme_Msg theme_msg:theme_view.theme_msg){
            if(!theme_msg.getUserID().equals(user_id+"")){
                new_theme.add(theme_msg);
            }
        }
        theme_view.theme_msg = new_theme;
        theme_view.adapter.notifyDataSetChanged();
    }

    //选择城市
    public void selectCity() {
        CustomDialog.Select_City select_city = new CustomDialog.Select_City(context, true);
        select_city.create();
        select_city.setClickOK(new CustomDialog.ClickOK() {
            @Override
            public void clickOK(String city) {
                tv_sele_city.setText(city);
                theme_view.themeScreen.getLocation_msg().setSele_city(city);

                //刷新数据
                theme_view.theme_msg = new ArrayList<>();
                theme_view.start_get_data();

                //保存设置
                Location_Msg location_msg = AppData.read_Location_msg(context);
                location_msg.setSele_city(city);
                AppData.saveLocation_msg(context,location_msg);
            }
        });
    }
}
