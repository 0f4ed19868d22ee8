package com.example.qingzhou.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.qingzhou.Custom_View.Search_View;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.List_View.Theme_LIst_View;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Window.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class Activity_Search extends AppCompatActivity implements View.OnClickListener{
    private Context context;
    private EditText et_search;     //搜索输入的关键字
    private Theme_LIst_View theme_view;     //搜索界面
    private TextView tv_sele_city;  //显示地址
    private LinearLayout layout_searsh;  //搜索记录的显示界面
    private Search_View search_record,he_search;
    private Button bt_search;

    private boolean search = false; //判断是否搜索
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Function_Gather.SetZhangTai(this);
        init_view();
    }


    /**
     * 初始化控件
     */
    private void init_view(){
        context=this;
        et_search = (EditText)findViewById(R.id.et_search);
        theme_view = (Theme_LIst_View) findViewById(R.id.theme_view);
        tv_sele_city = (TextView) findViewById(R.id.tv_sele_city);
        layout_searsh = (LinearLayout)findViewById(R.id.layout_searsh);


        //显示地址
        Location_Msg location_msg = AppData.read_Location_msg(context);//读取地址信息
        tv_sele_city.setText(location_msg.getSele_city());
        //搜索也按显示的城市筛选
        theme_view.themeScreen.getLocation_msg().setSele_city(location_msg.getSele_city());

        //设置获取焦点
        et_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_search.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_search,InputMethodManager.SHOW_IMPLICIT);
            }
        },300);



        Call_Back callback = new Call_Back() {
            @Override
            public void onSuccess(int state, Object result) {
                String keyword = (String)result;
                et_search.setText(keyword);
                start_search(keyword);


            }
        };


        //设置搜索按钮
        bt_search = (Button) findViewById(R.id.bt_search);
        //设置点击搜索事件
        bt_search.setOnClickListener(this);

        //设置搜索历史
        search_record = (Search_View)findViewById(R.id.search_record);
        //设置热门搜索
        he_search = (Search_View)findViewById(R.id.he_search);

        //绑定点击
        search_record.call_back=callback;
        he_search.call_back=callback;
        he_search.search_form=1;

        //设置热门搜索内容
        String[] he_str = MyAppliction.serVer_ini_data.getHe_search();
        he_search.set_search_msg(he_str);

        //监听编辑框的输入事件
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d("输入1",charSequence.toString()+" - "+start+" - "+count+" - "+after);
                search = charSequence.length() - count + after > 0;   //改变后仍有文字时为搜索
                bt_search.setText(search?"搜索":"返回");

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d("输入2",charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("输入3",editable.toString());

            }
        });

        //编辑框获取焦点
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                //得到焦点
                if(b){
                    theme_view.setVisibility(View.INVISIBLE);   //隐藏搜索界面
                    layout_searsh.setVisibility(View.VISIBLE);  //显示搜索记录界面
                    read_search();  //读取搜索记录
                }
            }
        });

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_sele_city);
        //点击选择地址
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCity();
            }
        });
        //审核时隐藏地址选择
        layout.setVisibility(MyAppliction.serVer_ini_data.isAudit()?View.GONE:View.VISIBLE);


        read_search();      //读取搜索记录


    }

    /**
     * 保存搜索
     * @param keyword 搜索的关键字
     */
    public void Save_search(String keyword){
        if(keyword.isEmpty()) return;
        String data_str = BufferHandle.ReadData(this,"SeekRecord");
        Log.d("搜索记录",data_str);
        String[] str = data_str.split(",");
        String new_str = keyword+",";
        for(int d=0;d<str.length;d++){
            if(!str[d].equals(keyword)){
                new_str = new_str+str[d]+",";
            }
            if(d>9)
                break;
        }
        BufferHandle.SaveData(this,"SeekRecord",new_str);

    }

    /**
     * 读取搜索记录
     */
    private void read_search(){

        //读取用户输入过的搜索记录
        String str = BufferHandle.ReadData(this,"SeekRecord");
        String[] data_str = str.split(",");
        if(data_str.length>0){
            List<String> list = new ArrayList<>();
            for(String a:data_str){
                if(!a.isEmpty())
                    list.add(a);
            }
            if(list.size()>0){
                String[] data = new String[list.size()];
                for(int d=0;d<list.size();d++){
                    data[d]=list.get(d);
                }
                search_record.set_search_msg(data);
            }
        }

    }




    /**
     * 开始搜索数据
     * @param keyword 搜索的关键字
     */
    private void start_search(String keyword){
        search = false;
        bt_search.setText("返回");
        Save_search(keyword);  //保存记住到记录
        //失去焦点
        et_search.clearFocus();
        //隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        bt_search.requestFocus(); //返回按钮获得焦点
        //显示搜索页面，隐藏搜索历史页面
        theme_view.setVisibility(View.VISIBLE);   //显示搜索内容
        layout_searsh.setVisibility(View.INVISIBLE);  //隐藏搜索记录界面

        theme_view.theme_msg = new ArrayList<>();

        theme_view.themeScreen.setSeek(keyword);
        //刷新搜索的内容
        theme_view.start_get_data();
    }


    /**
     * 选择地址
     */
    public void selectCity(){
        CustomDialog.Select_City select_city = new CustomDialog.Select_City(context,true);

        select_city.create();
        //当选择了地址后的点击事件
        select_city.setClickOK(new CustomDialog.ClickOK() {
            @Override
            public void clickOK(String location_str) {
                //将选择的地址设置到标题上
                tv_sele_city.setText(location_str);

                //重新设置地址
                theme_view.themeScreen.getLocation_msg().setSele_city(location_str);

                //如果有输入的内容
                if(!et_search.getText().toString().isEmpty()){
                    start_search(et_search.getText().toString());
                }
            }
        });
    }





    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.bt_search){
            if(!search){
                finish();
                overridePendingTransition(0,0);
            }else{
                //开始搜索
                start_search(et_search.getText().toString());
            }
        }
    }





}
