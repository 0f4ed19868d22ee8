/*
 * Edit-profile screen that fills its fields from the shared MyAppliction.user_msg and loads the
 * avatar from the server save site plus the stored head_uri. Submit rejects an empty name, copies
 * the edited values onto the shared UserMessage and calls up_user_msg, then closes when the
 * callback reports 1. Tapping the avatar opens Activity_Sele_Pic for one image. A result code of
 * 10 shows the image locally and uploads it through Media_Uploading, and head_uri is replaced only
 * when the upload reports 20 (all images done). The occupation is picked from a CustomDialog.Sele_Industry list and
 * held in a field until submit.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Custom_View.RoundImageView;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.Image_Handle;
import com.example.qingzhou.Tool.Media_Uploading;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Window.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_UserMeans extends AppCompatActivity implements View.OnClickListener{

    private Button bt_Submit ;
    private EditText et_Name,et_UserMeans_age,et_UserMeans_Jie ;
    private RoundImageView img_head ;
    private UserMessage userMessage ;
    private TextView tv_Occupation ;
    private LinearLayout layout_user ;

    private Context mContext = null ;
    /**
     * Holds the chosen occupation; tv_Occupation only displays it, and both submit paths read this
     * field rather than the label.
     */
    private String Occupation = "" ;
    private SerVer_Ini_Data serVer_ini_data ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_means);
        Function_Gather.SetZhangTai(this);
        Function_Gather.Set_Title(this,"编辑资料");
        mContext = this ;
        serVer_ini_data = MyAppliction.serVer_ini_data ;
        // This is the same object as MyAppliction.user_msg, not a copy, so every setter below
        // changes the application-wide user data.
        userMessage = MyAppliction.user_msg ;
        initView();
    }

    public void initView(){
        bt_Submit = (Button)findViewById(R.id.bt_Submit);
        et_Name = (EditText) findViewById(R.id.et_Name) ;
        et_UserMeans_age = (EditText) findViewById(R.id.et_UserMeans_age) ;
        et_UserMeans_Jie = (EditText) findViewById(R.id.et_UserMeans_Jie) ;
        tv_Occupation = (TextView) findViewById(R.id.tv_Occupation);
        img_head = (RoundImageView) findViewById(R.id.img_head) ;
        layout_user = (LinearLayout) findViewById(R.id.layout_user) ;
        layout_user.setOnClickListener(this);
        img_head.setOnClickListener(this);
        // The avatar URL joins the site prefix and the relative head_uri; a head_uri such as
        // QingZhou/UserHead/123_42.jpg is added directly after the prefix.
        String head_url = serVer_ini_data.getSaveSite() + userMessage.getHead_uri();
        Image_Handle image_handle = new Image_Handle() ;
        image_handle.getBitmapFromURL(this,head_url,img_head);
        tv_Occupation.setOnClickListener(this);
        String name = userMessage.getName();
        Occupation = userMessage.getOccupation();
        tv_Occupation.setText(Occupation);
        et_Name.setText(name);
        et_UserMeans_age.setText(userMessage.getAge());
        et_UserMeans_Jie.setText(userMessage.getQianming());
        bt_Submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_Submit:
                if (Function_Gather.isEmpty(et_Name.getText().toString())){
                    Function_Gather.Toast(mContext,"昵称不能为空");
                    return;
                }
                // The callback is attached before up_user_msg is called, so it is in place when
                // the result comes back. Number 1 closes the screen; any other number only shows
                // obj as a toast.
                userMessage.call_back = new Call_Back() {
                    @Override
                    public void onSuccess(int number, Object obj) {
                        Function_Gather.Toast(mContext,obj.toString());
                        if (number==1)
                            finish();
                    }
                };
                // The edited values are copied onto the shared UserMessage before up_user_msg is
                // invoked on it.
                userMessage.setName(et_Name.getText().toString());
                userMessage.setAge(et_UserMeans_age.getText().toString());
                userMessage.setQianming(et_UserMeans_Jie.getText().toString());
                userMessage.setOccupation(Occupation);
                userMessage.up_user_msg(mContext);
                break ;
            case R.id.img_head:
                Intent intent = new Intent(getApplicationContext(), Activity_Sele_Pic.class);
                // Asks for at most one image. The answer arrives in onActivityResult, which checks
                // only the result code 10 and ignores the request code 2.
                intent.putExtra("max_sele_count",1);
                intent.putExtra("Selected",3);
                startActivityForResult(intent,2);
                break ;
            case R.id.layout_user :
                // Tapping the background hides the soft keyboard.
                Function_Gather.hideInput(this);
                break ;
            case R.id.tv_Occupation:
                SeleOccuparion();
                break ;
            default:
                break ;
        }
    }

    /**
     * 选择职业
     */
    public void SeleOccuparion(){
        // The industry choices come from the server ini data's career list.
        CustomDialog.Sele_Industry industry = new CustomDialog.Sele_Industry(mContext,serVer_ini_data.getMsg_Career());
        industry.create();
        industry.setClickOK(new CustomDialog.ClickOK() {
            @Override
            public void clickOK(String msg) {
                // The pick is only shown and stored here; the server does not receive it until the
                // user submits.
                Occupation = msg ;
                tv_Occupation.setText(Occupation);
            }
        });
    }


    /**
     * Sends the form straight to the up_user_data endpoint with number 2012, the current head_uri
     * and the user's id. The local user data is updated and saved only after the server accepts
     * it; then a LOG_IN_OK broadcast with number 3 is sent and the screen finishes.
     */
    public void SubmitData2(){
        if (Function_Gather.isEmpty(et_Name.getText().toString())){
            Function_Gather.Toast(mContext,"昵称不能为空");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("number",2012);
        map.put("Name",et_Name.getText().toString());
        map.put("age",et_UserMeans_age.getText().toString());
        map.put("UserQianM",et_UserMeans_Jie.getText().toString());
        map.put("head_uri",userMessage.getHead_uri());
        map.put("Occupation",Occupation);
        map.put("Sockent",userMessage.getSocket());
        map.put("UserID",userMessage.getId());
        ApiClient apiClient = new ApiClient() ;
        apiClient.requestNetHandle(mContext, MyAppliction.appUri.up_user_data, map, new ResultListener() {
            @Override
            public void onSuccess(Object obj, String msg) {
                // Unlike the Submit button path, the shared user object changes only after a
                // successful response, so a failure leaves it untouched.
                userMessage.setName(et_Name.getText().toString());
                userMessage.setAge(et_UserMeans_age.getText().toString());
                userMessage.setQianming(et_UserMeans_Jie.getText().toString());
                userMessage.setOccupation(Occupation);
                // The updated user is written to storage before the broadcast is sent, so
                // listeners that reload the saved data get the new values.
                AppData.save_user_data(mContext);
                Function_Gather.Toast(mContext,"成功");
                Intent intent2 = new Intent(MyAppliction.LOG_IN_OK);
                intent2.putExtra("number", 3);
                sendBroadcast(intent2);
                finish();
            }
            @Override
            public void onFailure(int code, String msg) {
                Function_Gather.PopupDownLoad(mContext, "失败", msg, "确定");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("选择头像", "123 - "+resultCode);
        if (resultCode == 10) {
            String S_media = data.getStringExtra("Sele_Media");
            // Sele_Media holds a JSON array of Camere_Media_Msg; only its first element is used.
            List<Camere_Media_Msg> msgs = JSON.parseArray(S_media, Camere_Media_Msg.class);
                Log.d("选择头像", ""+msgs.size());
                // An empty selection returns early, leaving both the shown avatar and head_uri
                // unchanged.
                if (msgs.size()==0){
                    return;
                }
                // The preview is decoded from the local file right away, before and regardless of
                // the upload's outcome.
                img_head.setImageBitmap(BitmapFactory.decodeFile(msgs.get(0).getPath()));
                List<String> lpath = new ArrayList<>() ;
                List<String> cpath = new ArrayList<>() ;
                long time = System.currentTimeMillis();
                lpath.add(msgs.get(0).getPath());
                // The remote path joins the time in milliseconds and the user id, so time 123 and
                // id 42 give QingZhou/UserHead/123_42.jpg. The timestamp keeps repeated uploads by
                // the same user distinct.
                final String cosPath =  "QingZhou/UserHead/" + time + "_" + MyAppliction.user_msg.getId() + ".jpg" ;
                cpath.add(cosPath);
                Media_Uploading media_uploading = new Media_Uploading() ;
                media_uploading.call_back = new Call_Back() {
                    @Override
                    public void onSuccess(int number, Object obj) {
                        Log.d("图片上传回调", number+" - "+obj.toString());
                        Log.d("图片上传回调", number+" - "+cosPath);
                        // Only a callback number of 20 (all images done) replaces head_uri. The new path is kept on
                        // the shared userMessage, which is where SubmitData2 reads head_uri from.
                        if (number == 20){
                            userMessage.setHead_uri(cosPath);
                        }
                    }
                };
                // lpath and cpath are parallel lists: the local file at index 0 is uploaded to the
                // remote path at index 0.
                media_uploading.up_Image(Activity_UserMeans.this, lpath, cpath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
