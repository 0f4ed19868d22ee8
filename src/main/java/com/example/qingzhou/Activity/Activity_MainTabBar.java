package com.example.qingzhou.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.example.qingzhou.Data_Model.MqMessage;
import com.example.qingzhou.Fragment.Fragment_Find;
import com.example.qingzhou.Fragment.Fragment_Home;
import com.example.qingzhou.Fragment.Fragment_MY;
import com.example.qingzhou.Fragment.Fragment_Msg;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.DB_Handle;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Window.Updata_Wind;

import java.util.List;

public class Activity_MainTabBar extends AppCompatActivity implements View.OnClickListener {
    //声明控件
    private ImageView iv_dh_wode, iv_dh_zhuye, iv_dh_biange, iv_dh_xiaoxi;
    private Button btn_dh_wode,btn_dh_zhuye,btn_dh_fabu,btn_dh_find,btn_dh_xiaoxi;
    private TextView tv_zhuye,tv_faxian,tv_xiaoxi,tv_wode;
    private RelativeLayout layout_faxian,layout_fabu;
    private TextView tv_inform_count;   //新消息通知
    private Context context;

    private long last_receive_time;   //最后收到消息的时间

    //需要保存的数据
    private long mExitTime = 0; //程序退出的时间

    private Fragment fragment_home, fragment_find, fragment_msg, fragment_my;//fragment父类声明
    private Fragment show_fragment; //当前显示的 fragment
    private NOTICE notice;  //登录成功广播
    private Communication_GB communication_gb;  //消息状态广播


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置导航栏颜色
        getWindow().setNavigationBarColor(Color.parseColor("#f0f0f0"));
        setContentView(R.layout.activity_main_tab_bar);
        context=this;

        Function_Gather.SetZhangTai(this);
        AppData.read_user_msg(this);                //读取用户缓存数据
        AppData.Read_Server_Ini(this);

        //初始化请求端口
        MyAppliction.appUri.init_ask_port();

        Log.d("用户信息-用户信息",MyAppliction.user_msg.getId()+"   -  == ");

        //初始化控件
        init_view();

        //请求检查版本更新
        Function_Gather.examine_up(this,false);

        //监听用户登录成功发送的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyAppliction.LOG_IN_OK);
        notice = new NOTICE();
        ContextCompat.registerReceiver(this, notice, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //监听消息状态和版本更新的广播
        IntentFilter intentFilter_M = new IntentFilter();
        intentFilter_M.addAction("android.intent.action.COMMUNICATION");
        communication_gb = new Communication_GB();
        ContextCompat.registerReceiver(this, communication_gb, intentFilter_M, ContextCompat.RECEIVER_NOT_EXPORTED);

        Log.d("是否审核",MyAppliction.serVer_ini_data.isAudit()+"");

        //初始化Rabbit_MQ
        MyAppliction.rabbitMQ.init(this);

        //启动穿山甲
        if(!MyAppliction.serVer_ini_data.isAudit()){
            //穿山甲广告
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i("穿山甲", "success: " + TTAdSdk.isSdkReady());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i("穿山甲", "fail:  code = " + code + " msg = " + msg);
                }
            });
        }


    }

    private TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                //开启聚合
                .useMediation(true)
                //是否开启多进程支持
                .supportMultiProcess(true)
                .build();
    }

    //初始化控件
    private void init_view(){


        tv_inform_count=(TextView) findViewById(R.id.tv_inform_count);

        //初始化 imageview 控件，用来实现页面切换之间的图片切换
        iv_dh_zhuye = (ImageView) findViewById(R.id.iv_dh_zhuye);
        iv_dh_wode = (ImageView) findViewById(R.id.iv_dh_wode);
        iv_dh_biange = (ImageView) findViewById(R.id.iv_dh_biange);
        iv_dh_xiaoxi = (ImageView) findViewById(R.id.iv_dh_xiaoxi);

        //初始化 Button 按键控件
        btn_dh_wode = (Button) findViewById(R.id.btn_dh_wode);
        btn_dh_zhuye = (Button) findViewById(R.id.btn_dh_zhuye);
        btn_dh_fabu = (Button) findViewById(R.id.btn_dh_fabu);
        btn_dh_find = (Button) findViewById(R.id.btn_dh_find);
        btn_dh_xiaoxi = (Button)findViewById(R.id.btn_dh_xiaoxi);

        //初始化 TextView 控件
        tv_zhuye = (TextView)findViewById(R.id.tv_zhuye);
        tv_faxian = (TextView)findViewById(R.id.tv_faxian);
        tv_xiaoxi = (TextView)findViewById(R.id.tv_xiaoxi);
        tv_wode = (TextView)findViewById(R.id.tv_wode);


        //绑定按钮事件
        btn_dh_fabu.setOnClickListener(this);
        btn_dh_wode.setOnClickListener(this);
        btn_dh_zhuye.setOnClickListener(this);
        btn_dh_find.setOnClickListener(this);
        btn_dh_xiaoxi.setOnClickListener(this);

        //初始化 fragment
        fragment_home = new Fragment_Home();
        fragment_find = new Fragment_Find();
        fragment_msg = new Fragment_Msg();
        fragment_my = new Fragment_MY();

        show_fragment = fragment_home;  //当前显示的碎片

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();  //获得 fragment 管理器
        for (Fragment restored : getSupportFragmentManager().getFragments())
            transaction.remove(restored);   //重建时移除系统恢复的旧页面, 只保留新建的页面
        transaction.add(R.id.fragment, fragment_home)  //初始添加首页
                .commit();


        boolean  if_audit = MyAppliction.serVer_ini_data.isAudit(); //判断是否审核

        //判断发现页是否显示
        layout_faxian = (RelativeLayout) findViewById(R.id.layout_faxian);
        layout_faxian.setVisibility(if_audit?View.GONE:View.VISIBLE);

        //判断发布按钮是否显示
        layout_fabu = (RelativeLayout) findViewById(R.id.layout_fabu);
        layout_fabu.setVisibility(!if_audit?View.VISIBLE:View.GONE);

    }


    //按钮点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_dh_zhuye:   //点击首页
                //选择页面
                sele_Fragment(0);
                //更换页面
                up_fragment(fragment_home);
                break;

            case R.id.btn_dh_find:    //点击发现页
                //选择页面
                sele_Fragment(1);
                //更换页面
                up_fragment(fragment_find);
                break;

            case R.id.btn_dh_fabu:    //点击发布按钮
                //判断是否需要登录
                if(Function_Gather.User_if_Login(this,"请您先登录"))
                    startActivity(new Intent(this,Activity_Theme_Issue.class));


                break;

            case R.id.btn_dh_xiaoxi:  //点击消息页面
                //选择页面
                sele_Fragment(2);
                //更换页面
                up_fragment(fragment_msg);
                break;

            case R.id.btn_dh_wode:    //点击我的页面
                //判断是否需要登录
                if(Function_Gather.User_if_Login(this,"请先登录"))
                {
                    //选择页面
                    sele_Fragment(3);
                    //更换页面
                    up_fragment(fragment_my);
                }

                break;
        }
    }


    //拦截键盘
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //判断是否点击退出键
        if(keyCode == KeyEvent.KEYCODE_BACK){

            //2秒内点两次退出程序
            if((System.currentTimeMillis() - mExitTime) > 2000){

                //吐丝提示
                Toast.makeText(Activity_MainTabBar.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                //保存程序退出时间
                mExitTime = System.currentTimeMillis();


            }else {
                System.exit(0); //结束进程之后即结束整个虚拟机

            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    //切换页面后改变图片
    private void sele_Fragment(int num){
        iv_dh_zhuye.setImageResource(num==0?R.drawable.bt_zhuye_o:R.drawable.bt_zhuye_i);
        iv_dh_biange.setImageResource(num==1?R.drawable.bt_faxian_o:R.drawable.bt_faxian_i);
        iv_dh_xiaoxi.setImageResource(num==2?R.drawable.bt_xiaoxi_o:R.drawable.bt_xiaoxi_i);
        iv_dh_wode.setImageResource(num==3?R.drawable.bt_wode_o:R.drawable.bt_wode_i);

        tv_zhuye.setTextColor(Color.parseColor(num==0?"#73b4ff":"#666666"));
        tv_faxian.setTextColor(Color.parseColor(num==1?"#73b4ff":"#666666"));
        tv_xiaoxi.setTextColor(Color.parseColor(num==2?"#73b4ff":"#666666"));
        tv_wode.setTextColor(Color.parseColor(num==3?"#73b4ff":"#666666"));
    }


    /**
     * 更换页面
     * @param Show_fragment 将要显示的 fragment
     */
    public void up_fragment(Fragment Show_fragment){
        Log.d("刷新数据","刷新");
        if(show_fragment==Show_fragment)
            return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //隐藏当前显示的 fragment
        fragmentTransaction.hide(show_fragment);
        //判断要显示的页面是否存在
        if(!Show_fragment.isAdded()){   //不存在

            //将要显示的页面添加到 fragment
            fragmentTransaction.add(R.id.fragment,Show_fragment).commit();
        }else {
            //显示
            fragmentTransaction.show(Show_fragment).commit();
        }
        show_fragment=Show_fragment;    //更新显示参数

    }

    @Override
    protected void onStart() {
        super.onStart();
        //每次打开程序都应该重新读取数据

        AppData.read_user_msg(this);
        AppData.Read_Server_Ini(this);
        //刷新消息通知数量
        receive_msg();


        Log.d("激活APP"," ---  ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播, 重建或关闭后旧界面不再处理
        unregisterReceiver(notice);
        unregisterReceiver(communication_gb);
    }


    /**
     * 读取接收到的数据显示消息数量
     */
    public void receive_msg(){
        int count=0;
        List<MqMessage> mq_List = DB_Handle.get(context).readNewMessage();   //获取新消息
        for(MqMessage mq:mq_List){
            count=count+mq.getNewMsgCount();
        }
        if(count>0){
            tv_inform_count.setVisibility(View.VISIBLE);
            tv_inform_count.setText(count>99?"99+":(count+""));
        }else
            tv_inform_count.setVisibility(View.GONE);
    }

    //监听碎片登录成功
    class NOTICE extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int number=intent.getIntExtra("number",0);
            Log.d("登录通知"," - "+number);
            if(number==2){
                sele_Fragment(0);
                up_fragment(fragment_home);
            }else if(number==1){
                //初始化Rabbit_MQ
                MyAppliction.rabbitMQ.init(context);
                //"我的"页面已创建时刷新, 换账号登录后不再显示上一个账号
                if(fragment_my.getView()!=null) ((Fragment_MY)fragment_my).UpLoadingUser();

            }else if(number==3){
                //上传用户信息
                ((Fragment_MY)fragment_my).UpLoadingUser();
            }
        }
    }

    //监听消息状态的广播接收
    class Communication_GB extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getIntExtra("number",0);
            if(number==1){  //更新消息数量

                //播放一个提示音
                long time = System.currentTimeMillis();
                if(time-last_receive_time>2000){   //不频繁播放 ( 最频繁每两秒播放一次提示音)
                    last_receive_time=time;
                    Function_Gather.play_voice(context);
                }
                //更新数量
                receive_msg();


            }else if(number==100){  //处理版本更新的
                up_app();   //处理跟新
            }
            }

    }

    //显示更新窗口并下载安装包
    private void up_app(){
        Updata_Wind wind_updata = new Updata_Wind();    //更新下载窗口

        wind_updata.show(getSupportFragmentManager(), "MyDialogFragment");

        BufferHandle bufferHandle = new BufferHandle();
        bufferHandle.Download_apk(this,wind_updata);    //下载安装包

    }
}
