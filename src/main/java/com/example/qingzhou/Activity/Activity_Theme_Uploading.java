/*
 * Builds and publishes a post whose editable fields come from a JSON row list passed in the
 * intent. Each row is shown in a RecyclerView and edited through dialogs or child activities, and
 * every edit is merged into up_Theme_msg. On send, the draft is saved to a file named after the
 * message form, required fields are checked and the server pre-check endpoint is called. After an
 * optional confirmation popup, the selected media are uploaded and their progress and results come
 * back through the Handler below. The final post is then submitted, and success is broadcast
 * before a confirmation screen opens.
 */
package com.example.qingzhou.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.example.qingzhou.Custom_View.CircleProgressView;
import com.example.qingzhou.Custom_View.Image_xiao_List_View;
import com.example.qingzhou.Data_Model.Camere_Media_Msg;
import com.example.qingzhou.Data_Model.Edit_Theme_Ini;
import com.example.qingzhou.Data_Model.IssueHandle;
import com.example.qingzhou.Data_Model.Select_POI;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.BufferHandle;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.example.qingzhou.Tool.Theme_UP_Media;
import com.example.qingzhou.Window.CustomDialog;
import com.tencent.cos.xml.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_Theme_Uploading extends AppCompatActivity  implements View.OnClickListener {
    private Context context;
    private CircleProgressView progress_view;
    private TextView tv_pross;
    private RelativeLayout layout_press;
    private Button bt_issue, bt_send, bt_issue_jx;
    private String Msg_Form;
    /**
     * Runs on the looper of the thread that built the Handler, the main thread for a field
     * initializer, so all view updates here are on the UI thread. Codes: 1 upload percent, 2 media
     * uploaded, 3 upload error, 4 final submit accepted, 5 final submit rejected.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int pross = (int) msg.obj;
                tv_pross.setText("上传中..." + pross + "%");
                // Scales the percent by 3.6, so 50 becomes 180 and 100 becomes 360.
                progress_view.setCurrent((int) (pross * 3.6));//0-100
            } else if (msg.what == 2) {
                // Code 2 carries a List of uploaded image paths when the first selected item is
                // not a video, otherwise a single video path string; the first item decides the
                // type for the whole selection.
                up_Theme_msg.setImageCount(sele_Media.size());
                up_Theme_msg.setIsVideo(sele_Media.get(0).getIsVideo());
                if (sele_Media.get(0).getIsVideo() == 0) {//图片信息
                    up_img_path = (List<String>) msg.obj;
                    up_Theme_msg.setImg_uri(up_img_path.toArray(new String[up_img_path.size()]));
                } else {//视频信息
                    // A video post always counts as one item, overriding the size set just above.
                    up_Theme_msg.setImageCount(1);
                    up_Theme_msg.setVideoPath(msg.obj.toString());
                    // Metadata is read from the local file before its path becomes the remote URL.
                    MediaMetadataRetriever media_msg = new MediaMetadataRetriever();
                    media_msg.setDataSource(sele_Media.get(0).getPath());
                    String heith = media_msg.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = media_msg.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    // Dimensions are stored only when both metadata strings are present and
                    // non-empty; otherwise the post keeps its previous width and height.
                    if (width != null && heith != null && width.length() > 0 && heith.length() > 0) {
                        up_Theme_msg.setVideo_width(Integer.parseInt(width));
                        up_Theme_msg.setVideo_hight(Integer.parseInt(heith));
                    }
                    try {
                        media_msg.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    up_Theme_msg.getSele_Media().get(0).setPath(msg.obj.toString());
                }
                // Media are now referenced by their uploaded paths, so the post text can be
                // submitted.
                Issue_Theme();
            } else if (msg.what == 3) {//上传出错提示
                // Clearing the busy flag lets the user press send again after an upload error.
                up_long = false;
                Function_Gather.Pop_Hint(context, msg.obj.toString());
            } else if (msg.what == 4) {//提交给服务器返回OK的数据
                layout_press.setVisibility(View.INVISIBLE);
                // The broadcast carries action code 4 and the whole post as JSON; it must be built
                // before finish() so it uses the final post state.
                Intent b_it = new Intent(MyAppliction.THEME_HANDL);
                b_it.putExtra("number", 4);
                b_it.putExtra("theme_msg", JSON.toJSONString(up_Theme_msg));
                sendBroadcast(b_it);//反馈给信息处理 服务去写成帖子
                Intent intent = new Intent(getApplicationContext(), Activity_UpLoading_OK.class);
                intent.putExtra("hintMsg", msg.obj.toString());
                intent.putExtra("RealName", "NO");
                startActivity(intent);
                finish();//返回给之前的页面
            } else if (msg.what == 5) {//提交给服务器返回失败的数据
                layout_press.setVisibility(View.INVISIBLE);
                Function_Gather.Pop_Hint(context, msg.obj.toString());
            }
            return true;
        }
    };
    public Handler handler = new Handler(callback);
    /**
     * Both user fields read MyAppliction.user_msg once, when the activity object is constructed; a
     * later change to that static is not seen.
     */
    private UserMessage user_msg = MyAppliction.user_msg;
    private RecyclerView recyc_view;

    /**
     * Row configuration parsed in onCreate: each entry names a JSON key of the post (node_name), a
     * title, an editor type (form) and whether it is required (isNull == 1). Row order is list
     * order.
     */
    private List<Edit_Theme_Ini> edit_theme_ini = new ArrayList<>();
    private UserMessage userMessage = MyAppliction.user_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_uploading);
        Function_Gather.SetZhangTai(this);
        context=this;
        // The issue_msg_ini extra must be a JSON object with Hint_msg and ini_arr; MessageForm is
        // both the title and the key of the draft file.
        String issue_msg_ini = getIntent().getStringExtra("issue_msg_ini");
        Msg_Form=getIntent().getStringExtra("MessageForm");
        Function_Gather.Set_Title(this, Msg_Form);
        JSONObject json = JSON.parseObject(issue_msg_ini);
        String Hint_msg = json.getString("Hint_msg");
        edit_theme_ini = JSON.parseArray(json.getString("ini_arr"), Edit_Theme_Ini.class);
        // The adapter is attached before the draft is loaded, but rows are only bound in the first
        // layout pass after onCreate returns, so they show the loaded draft.
        init_view(Hint_msg);
        Init_up_Theme();
    }

    private void init_view(String hintMsg) {
        progress_view = findViewById(R.id.progress_view);//环形进度条
        tv_pross = findViewById(R.id.tv_pross);
        layout_press = findViewById(R.id.layout_press);
        bt_issue = findViewById(R.id.bt_issue);
        bt_send = findViewById(R.id.bt_send);//立即发送
        bt_issue_jx = findViewById(R.id.bt_issue_jx);
        bt_issue_jx.setOnClickListener(this);
        bt_issue.setOnClickListener(this);
        bt_send.setOnClickListener(this);
        TextView tv_Hint = findViewById(R.id.tv_Hint);
        tv_Hint.setText(hintMsg);
        recyc_view = findViewById(R.id.recyc_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyc_view.setLayoutManager(layoutManager);
        recyc_view.setAdapter(adapter);
    }

    /**
     * Created at construction, before onCreate, so init_view can attach it directly.
     */
    Adapter adapter = new Adapter();

    /**
     * One row per edit_theme_ini entry. Each row reads its value from a JSON snapshot of
     * up_Theme_msg, keyed by the row's node_name.
     */
    public class Adapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_up_theme, parent, false);
            ViewHolder holder = new ViewHolder(rootView);
            holder.fruitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time rather than captured, because
                    // holders are reused for different rows.
                    int position = holder.getAdapterPosition();
                    Click_Edit(edit_theme_ini.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hold, int positio) {
            ViewHolder holder = (ViewHolder) hold;
            // Every bind rebuilds the shared snapshot from the current post. The editors below
            // write into this snapshot and then parse it back into a new up_Theme_msg. Any direct
            // change to up_Theme_msg, such as location or comment state, must therefore be
            // followed by notifyDataSetChanged before the next edit, or the stale snapshot would
            // overwrite it.
            Edit_Theme_json = JSON.parseObject(JSON.toJSONString(up_Theme_msg));
            Edit_Theme_Ini Edit_theme_ini = edit_theme_ini.get(positio);
            holder.tv_title.setText(Edit_theme_ini.getTitle());
            String node_name = Edit_theme_ini.getNode_name();
            String content = Edit_Theme_json.getString(node_name);
            holder.tv_content.setText(content);
            // Form 6 shows thumbnails of the current media list, sharing the same list object
            // rather than a copy.
            holder.img_view.setVisibility(Edit_theme_ini.getForm() == 6 ? View.VISIBLE : View.INVISIBLE);
            if (Edit_theme_ini.getForm() == 6) {
                holder.img_view.arr_Media = sele_Media;
                if (holder.img_view.adapter != null) {
                    holder.img_view.adapter.notifyDataSetChanged();
                }
            } else if(Edit_theme_ini.getForm()==7){
                // Form 7 ignores the JSON value and shows the label that matches close_comment.
                holder.tv_content.setText(up_Theme_msg.isClose_comment()?"禁止用户评论":"允许用户评论");
            }
        }

        private JSONObject Edit_Theme_json;

        @Override
        public int getItemCount() {
            return edit_theme_ini.size();
        }

        /**
         * Form codes: 0 text input, 1 city, 2 industry, 3 location picker, 5 top-pin duration, 6
         * media picker, 7 comment switch. Any other code, including 4, does nothing on click.
         */
        private void Click_Edit(Edit_Theme_Ini Edit_theme_ini) {
            switch (Edit_theme_ini.getForm()) {
                case 0:
                    showInputView(Edit_theme_ini);
                    break;
                case 1:
                    selectCity();
                    break;
                case 2:
                    selectIndutry();
                    break;
                case 3:
                    Intent intent = new Intent(context, Activity_Sele_Locatin.class);
                    // onActivityResult handles location by result code 2, not by the request code,
                    // so the picker must finish with code 2.
                    intent.putExtra("resultCode", 2);
                    startActivityForResult(intent, 2);
                    break;
                case 5:
                    sele_stick();
                    break;
                case 6:
                    sele_pic();
                    break;
                case 7:
                    sele_comment();
                    break;
            }
        }

        /**
         * Preselects index 1 when comments are closed and index 0 when they are open. The chosen
         * label is matched against the Chinese string, so it must stay identical to arr_data[1].
         */
        public void sele_comment() {
            String[] arr_data = new String[]{"允许用户评论", "禁止用户评论"};
            CustomDialog.Sele_Behavior sele = new CustomDialog.Sele_Behavior(context, arr_data, "评论开关");
            sele.one_sele = true;
            sele.sele_itme = up_Theme_msg.isClose_comment() ? 1 : 0;
            sele.create();
            sele.setClickOK(new CustomDialog.ClickOK() {
                @Override
                public void clickOK(String Select_Times) {
                    Log.d("选择用户评论", Select_Times);
                    up_Theme_msg.setClose_comment(Select_Times.equals("禁止用户评论"));
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The dialog is prefilled with the row's current value from the snapshot; FontLeng from
         * the row config is passed to setEdit_InputHeith.
         */
        public void showInputView(Edit_Theme_Ini Edit_theme_ini) {
            String hintMsg = Edit_theme_ini.getHint_Msg();
            int FontLeng = Edit_theme_ini.getFontLeng();
            String node_name = Edit_theme_ini.getNode_name();
            String content = Edit_Theme_json.getString(node_name);
            CustomDialog.Theme_Input inputPop = new CustomDialog.Theme_Input(context);
            inputPop.create();
            inputPop.setTitle(Edit_theme_ini.getTitle());
            inputPop.setHint(hintMsg);
            inputPop.setEdit_InputHeith(FontLeng);
            if (!StringUtils.isEmpty(content)) {
                inputPop.getEdit_Input().setText(content);
            }
            inputPop.getEdit_Input().requestFocus();
            // Asks for the soft keyboard on the focused input so typing can start right away.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputPop.getEdit_Input(), InputMethodManager.SHOW_IMPLICIT);
            inputPop.setClickOK(new CustomDialog.ClickOK() {
                @Override
                public void clickOK(String ReturnStr) {
                    Edit_Theme_json.put(node_name, ReturnStr);
                    // A description edit is also written to Content, so both keys hold the same
                    // text.
                    if (node_name.equals("description")) {
                        Edit_Theme_json.put("Content", ReturnStr);//副本
                    }
                    // Replaces the post object itself, so any holder of the previous reference
                    // keeps the old values.
                    up_Theme_msg = JSON.parseObject(JSON.toJSONString(Edit_Theme_json), Theme_Msg.class);
                    notifyDataSetChanged();
                }
            });
        }

        public void selectCity() {
            CustomDialog.Select_City Sele_City = new CustomDialog.Select_City(context, false);
            Sele_City.create();
            Sele_City.setClickOK(new CustomDialog.ClickOK() {
                @Override
                public void clickOK(String ReturnStr) {
                    // The city is always stored under the fixed key "city", whatever node_name the
                    // row has.
                    Edit_Theme_json.put("city", ReturnStr);//副本
                    up_Theme_msg = JSON.parseObject(JSON.toJSONString(Edit_Theme_json), Theme_Msg.class);
                    notifyDataSetChanged();
                }
            });
        }

        public void selectIndutry() {
            CustomDialog.Sele_Industry sele_industry = new CustomDialog.Sele_Industry(context, "行业");
            sele_industry.create();
            sele_industry.setClickOK(new CustomDialog.ClickOK() {
                @Override
                public void clickOK(String ReturnStr) {
                    Edit_Theme_json.put("industry", ReturnStr);//副本
                    up_Theme_msg = JSON.parseObject(JSON.toJSONString(Edit_Theme_json), Theme_Msg.class);
                    notifyDataSetChanged();
                }
            });
        }

        public void sele_stick() {
            Call_Back list_call_back = new Call_Back() {
                @Override
                public void onSuccess(int pos_item, Object object) {
                    // pos_item is the number of days pinned: 0 gives hint "不置顶" and audit 0, while
                    // 3 gives "3天" and audit 2. Audit is set after the parse so it lands on the
                    // new object.
                    Edit_Theme_json.put("stick", pos_item);//副本
                    Edit_Theme_json.put("stick_hint", pos_item == 0 ? "不置顶" : pos_item + "天");//副本
                    up_Theme_msg = JSON.parseObject(JSON.toJSONString(Edit_Theme_json), Theme_Msg.class);
                    up_Theme_msg.setAudit(pos_item == 0 ? 0 : 2);
                    notifyDataSetChanged();
                }
            };
            CustomDialog.Theme_Sele_Stick sele = new CustomDialog.Theme_Sele_Stick(context);
            sele.call_back = list_call_back;
            sele.create().show();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title, tv_content;
            View fruitView;
            Image_xiao_List_View img_view;

            public ViewHolder(View view) {
                super(view);
                fruitView = view;
                tv_title = view.findViewById(R.id.tv_title);
                tv_content = view.findViewById(R.id.tv_content);
                img_view = view.findViewById(R.id.img_view);
            }
        }

        /**
         * Allows up to 9 items. The picked list is only applied in onActivityResult when the child
         * finishes with result code 10.
         */
        private void sele_pic() {
            Intent intent = new Intent(getApplicationContext(), Activity_Sele_Pic.class);
            intent.putExtra("max_sele_count", 9);
            intent.putExtra("Selected", 5);
            intent.putExtra("resultCode", 1);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * The post being built; the editors replace it wholesale, so code must always read this field
     * rather than a saved copy.
     */
    private Theme_Msg up_Theme_msg = new Theme_Msg();

    /**
     * Loads the saved draft for this form if one exists, and keeps only media whose files still
     * exist on disk. It then always overwrites the author fields and resets audit, end times,
     * pinning and the comment switch, so these choices are never restored from a draft.
     */
    public void Init_up_Theme() {
        String cache_json = AppData.readFile(context,Msg_Form+".bean");
        if(cache_json!=null){
            Log.d("缓存的帖子",cache_json);
            up_Theme_msg=JSON.parseObject(cache_json,Theme_Msg.class);
            if (up_Theme_msg.getSele_Media().size() > 0) {
                List<Camere_Media_Msg> arr_new = new ArrayList<>();
                for (Camere_Media_Msg media : up_Theme_msg.getSele_Media()) {
                    boolean mark = new BufferHandle().fileIsExists(media.getPath());
                    if (mark) arr_new.add(media);
                }
                // Only the live selection is filtered; the post's own media list keeps the missing
                // files until start_issue replaces it.
                sele_Media = arr_new;//先留在原地
            }
        }
        up_Theme_msg.setUserID("" + user_msg.getId());
        up_Theme_msg.setUserName(user_msg.getName());
        up_Theme_msg.setUser_neat_Name(user_msg.getName());
        up_Theme_msg.setAudit(0);
        up_Theme_msg.setEndTitmeC(0L);
        up_Theme_msg.setEndTimeC(0L);
        up_Theme_msg.setMessageForm(Msg_Form);
        up_Theme_msg.setHead_uri(user_msg.getHead_uri());
        up_Theme_msg.setStick(0);
        up_Theme_msg.setClose_comment(false);
        up_Theme_msg.setStick_hint("不置顶");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
            case R.id.bt_issue:
                start_issue();
                break;
            case R.id.bt_issue_jx:
                Intent intent = new Intent(context, Activity_VideoPlay.class);
                intent.putExtra("video_uri", MyAppliction.serVer_ini_data.getIssue_video_uri());
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    private List<String> up_img_path = new ArrayList<>();
    /**
     * Busy flag that blocks a second send. It is cleared on failed validation, pre-check failure,
     * cancel or top-up in the popup, an upload error and either outcome of the final submit.
     */
    private boolean up_long = false;
    private String ThemeID = "";

    /**
     * The start time and media are stored, and the draft is written, before validation, so a draft
     * with empty required fields is still kept for next time.
     */
    private void start_issue(){
        if (up_long) {
            Function_Gather.Toast(context, "信息正在发布中...");
            return;
        }
        up_long=true;
        long start_tim = System.currentTimeMillis();//数据正式提交服务起始时间区域。
        up_Theme_msg.setTitmeC(start_tim);
        up_Theme_msg.setSele_Media(sele_Media);//文件对象保存
        AppData.writeFile(context,Msg_Form+".bean", JSON.toJSONString(up_Theme_msg));//文件保存
        Boolean isNull = MessageIsNull();
        if (!isNull) getThemeisToll(); else up_long=false;
    }

    /**
     * ThemeID joins the user id and the current millis, e.g. user 15 at 12345 gives "15_12345".
     * The same id is reused for the media upload.
     */
    public void getThemeisToll() {//判断网络是否ok 用户是否被限制
        long TitmeC = System.currentTimeMillis();//提交
        ThemeID = userMessage.getId() + "_" + TitmeC;
        up_Theme_msg.setThemeID(ThemeID);
        Map<String, Object> valuePairs = Function_Gather.ObjectToMap(up_Theme_msg);
        ApiClient apiClient = new ApiClient();
        // The pre-check sends the post as a key/value map; its success data must parse as
        // IssueHandle.
        apiClient.requestNetHandle(context, MyAppliction.appUri.issue_noe, valuePairs, new ResultListener() {
            @Override
            public void onSuccess(Object data, String successMsg) {
                IssueHandle issueHandle = JSON.parseObject(data.toString(),IssueHandle.class);
                issueHandle(issueHandle);
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                up_long = false;
                Function_Gather.PopupDownLoad(context, "提示", "\n" + errorMsg, "确定");
            }
        });
    }

    public void issueHandle(IssueHandle issueHandle) {//可以发布信息了
        Log.d("发布信息", JSON.toJSONString(issueHandle));
        // When the server asks for a popup, uploading waits for the user's answer; otherwise it
        // starts at once.
        if (issueHandle.isPopWin()) {//弹窗
            popWinHint(issueHandle);
        } else {//允许可以发布
            up_video_pic();//上传明确好可以上传
        }
    }

    public void popWinHint(IssueHandle issueHandle) {
        String popWinMsg = issueHandle.getHintMsg();
        // The confirm button becomes a recharge button when the server flags a top-up; choosing it
        // opens the top-up screen instead of uploading.
        String OK_msg = issueHandle.isTopup() ? "充值" : "确定";
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(popWinMsg);
        builder.setTitle("发布");
        builder.setNegativeButton(OK_msg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (issueHandle.isTopup()) {
                    up_long = false;
                    Intent intent = new Intent(context, Activity_TopUP.class);
                    startActivity(intent);
                } else {
                    up_video_pic();//上传明确好可以上传
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                up_long = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * With media selected, shows the progress overlay and hands the handler to the uploader, where
     * code 1 reports progress, 2 finished media and 3 an error. Without media, it submits the post
     * straight away.
     */
    private void up_video_pic() {//先开始上传图片 在开始上传信息
        if (sele_Media.size() > 0) {
            layout_press.setVisibility(View.VISIBLE);
            Theme_UP_Media theme_up_media = new Theme_UP_Media();
            theme_up_media.start_up_data(context, sele_Media, ThemeID, handler);
        } else {
            Issue_Theme();
        }
    }

    /**
     * The final submit sends the whole post as a JSON string, unlike the map used in the
     * pre-check.
     */
    private void Issue_Theme() {
        String theme_msg = JSON.toJSONString(up_Theme_msg);
        ApiClient apiClient = new ApiClient();
        apiClient.requestNetHandle(context, MyAppliction.appUri.issue_server, theme_msg, new ResultListener() {
            @Override
            public void onSuccess(Object data, String successMsg) {
                up_long=false;
                // The outcome goes through the handler as code 4 or 5, so the screen changes run
                // in the callback on the UI thread.
                Message message = Message.obtain();
                message.what =4;
                message.obj = successMsg;
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                up_long=false;
                Message message = Message.obtain();
                message.what =5;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Returns true when a required field is empty, after showing a popup for the first such field
     * only. A key absent from the serialized post is not treated as empty.
     */
    public boolean MessageIsNull() {//判断必填字段数据为空
        JSONObject content = JSON.parseObject(JSON.toJSONString(up_Theme_msg));
        for (Edit_Theme_Ini inir : edit_theme_ini) {
            if (inir.getIsNull() == 1) {//必须要填写的字段
                String key = inir.getNode_name();
                if (content.containsKey(key)) {
                    String value = content.getString(key);
                    if (value.equals("")) {
                        Function_Gather.PopupDownLoad(this, "提示", "\n请填写 [" + inir.getTitle() + "] \n", "确定");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d("返回数据", resultCode + " - " + requestCode);//回传信息
        // Dispatch is by result code, not request code: 10 means a new media list and 2 means a
        // location result.
        if (resultCode == 10) {//选择后的图片和视频信息
            List<Camere_Media_Msg> Sele_Media = JSON.parseArray(result.getStringExtra("Sele_Media"), Camere_Media_Msg.class);
            // Replaces the selection with the returned list; the rebind shows the new thumbnails.
            this.sele_Media = Sele_Media;
            if (sele_Media.size() == 0) {
                adapter.notifyDataSetChanged();
                return;
            }
            adapter.notifyDataSetChanged();
        } else if (resultCode == 2) {
            // When no address was chosen, every location field is reset so an earlier choice is
            // cleared.
            boolean sele = result.getBooleanExtra("sele", false);//回传了地址进来为TRUE 否则为FALSE
            if (sele) {
                String SelectedPOI = result.getStringExtra("SelectedPOI");
                Select_POI selectedPOI = JSON.parseObject(SelectedPOI, Select_POI.class);
                double longitude = selectedPOI.getLongitude();
                double latitude = selectedPOI.getLatitude();
                up_Theme_msg.setIsLocation(1);
                up_Theme_msg.setProvince(selectedPOI.getProvinceName());
                up_Theme_msg.setCity(selectedPOI.getCityName());
                up_Theme_msg.setDistrict(selectedPOI.getAdName());
                up_Theme_msg.setLocationName(selectedPOI.getTitle());//选定的地址
                up_Theme_msg.setLon(longitude);
                up_Theme_msg.setLat(latitude);
                // Stored as "lat,lon", e.g. latitude 30.5 and longitude 114.3 give "30.5,114.3".
                up_Theme_msg.setLocation(latitude + "," + longitude);
            } else {
                up_Theme_msg.setIsLocation(0);
                up_Theme_msg.setProvince("");
                up_Theme_msg.setCity("");
                up_Theme_msg.setDistrict("");
                up_Theme_msg.setLocationName("");
                up_Theme_msg.setLon(0.0);
                up_Theme_msg.setLat(0.0);
                up_Theme_msg.setLocation("");
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Current media selection, shared by the thumbnail rows, the draft, the upload and the code 2
     * handler; replaced by the draft filter and by picker results.
     */
    public List<Camere_Media_Msg> sele_Media = new ArrayList<>();
}
