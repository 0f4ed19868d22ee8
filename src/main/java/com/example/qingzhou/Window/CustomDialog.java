/*
 * Builds the app's custom dialogs and popups as static nested builder classes around one Dialog
 * subclass. Each builder takes a Context and is configured through its constructor or setters. Its
 * create() inflates a layout into a CustomDialog styled with R.style.Dialog, wires the button
 * listeners and returns the dialog; Upload and CallPhone use a full-width PopupWindow instead.
 * Choices go back to the caller through the ClickOK interface or a Call_Back, and several actions
 * send a parameter map through ApiClient. Theme_Stick chains dialogs: its day chooser opens either
 * a low-balance notice or a confirmation built with Builder, and confirming sends the stick
 * request.
 */
package com.example.qingzhou.Window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.qingzhou.Activity.Activity_GoldManage;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Adapter.Adapter_Class_SelectCity;
import com.example.qingzhou.Custom_View.XCDropDownListView;
import com.example.qingzhou.Data_Model.Phone_Msg;
import com.example.qingzhou.Data_Model.Theme_Msg;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.AppData;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog subclass with no behavior of its own, so every builder below can return one type. Each
 * builder here constructs it with the two-argument form and R.style.Dialog.
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The theme argument is a style resource id, applied by the Dialog superclass.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 确认接口
     */
    public interface ClickOK{
        /**
         * 接口点击事件
         * @param result 返回数据
         */
        void clickOK(String result);
    }

    /**
     * 加载提示弹窗
     */
    public static class Upload{
        /**
         * Kept as a field so setHint can change the text while the popup is already on screen.
         */
        TextView tv_Hint;
        PopupWindow popupWindow;
        Phone_Msg phone_msg;
        //加载对话框构造器
        public Upload(Activity activity, String hint,Context context) {

            // The stored screen width sets the popup to full display width, and the height matches
            // its parent, so the loading layer covers the screen and blocks taps beneath it.
            phone_msg = AppData.Read_Phone_Msg(context);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.custom_view_load, null, false);
            popupWindow = new PopupWindow(contentView,phone_msg.getScreet_Width(), LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // The popup is shown inside the constructor, so building an Upload displays it at
            // once. Code outside can only close it through getPopupWindow().
            popupWindow.showAsDropDown(contentView);
            tv_Hint = contentView.findViewById(R.id.tv_Hint);
            tv_Hint.setText(hint);
        }
        //获取对话框
        public PopupWindow getPopupWindow() {
            // Returns the popup built in the constructor. It is never null once the constructor
            // has returned, and callers use it to dismiss the loader.
            return popupWindow;
        }
        /**
         * Works any time after construction, because tv_Hint is bound in the constructor. It lets
         * the caller change the loading text without rebuilding the popup.
         */
        public void setHint(String hint){
            tv_Hint.setText(hint);
        }

    }

    /**
     * 点击打电话
     */
    public static class CallPhone implements View.OnClickListener{
        /**
         * One listener serves every clickable view in the call popup. create() must run before any
         * click, because onClick dismisses popupWindow and only create() assigns it.
         */
        private Context context;
        private PopupWindow popupWindow;
        private String phone;
        private Theme_Msg theme;
        /**
         * theme supplies the share text and the ThemeID sent with the call record; phone is the
         * number that is dialed or copied.
         */
        public CallPhone(Context context, Theme_Msg theme,String phone) {
            this.context = context;
            this.theme = theme;
            this.phone = phone;
        }

        //加载对话框
        public void create(){
            Phone_Msg phone_msg = AppData.Read_Phone_Msg(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View contentView = inflater.inflate(R.layout.dialog_call_phone, null, false);
            // Full-width popup, like Upload. The RelativeLayout fills it and is wired to this
            // listener, so a tap anywhere outside the three action views closes the popup.
            popupWindow = new PopupWindow(contentView, phone_msg.getScreet_Width(), LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(contentView);
            RelativeLayout relativeLayout = contentView.findViewById(R.id.RelativeLayout);
            relativeLayout.setOnClickListener(this);
            TextView tv_Call = contentView.findViewById(R.id.tv_Call);
            TextView tv_Cope = contentView.findViewById(R.id.tv_Cope);
            TextView tv_Share = contentView.findViewById(R.id.tv_Share);
            tv_Share.setOnClickListener(this);
            tv_Call.setOnClickListener(this);
            tv_Cope.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Dispatches on view id. The background closes the popup. Call dials, closes and then
            // records the call. Copy puts phone on the clipboard and shows a toast. Share opens a
            // VX_Share dialog built from the theme.
            switch (v.getId()){
                case R.id.RelativeLayout:
                    popupWindow.dismiss();
                    break;
                case R.id.tv_Call:
                    //调用打电话功能
                    Function_Gather.callPhone(context,phone);
                    popupWindow.dismiss();
                    // The call record is sent after the dialer has been asked to open and the
                    // popup is gone. The record has no result listener, so nothing here waits on
                    // it.
                    sendCallPhone();
                    break;
                case R.id.tv_Cope:
                    Function_Gather.CopyString(context,phone);
                    popupWindow.dismiss();
                    Toast.makeText(context,"信息复制成功",Toast.LENGTH_LONG).show();
                    break;
                case R.id.tv_Share:
                    // The share dialog takes its phone from theme.getMobile(), not from the phone
                    // field passed to this class, so the shared and dialed numbers can differ.
                    VX_Share vx_share = new VX_Share(context);
                    vx_share.setTitle(theme.getTitle());
                    vx_share.setThemeContent(theme.getContent());
                    vx_share.setPhone(theme.getMobile());
                    CustomDialog dialog = vx_share.create();
                    dialog.show();
                    popupWindow.dismiss();
                    break;
            }

        }

        /**
         * 发送打电话请求
         */
        public void sendCallPhone(){
            // Reads the saved user to get the id. The request map carries a fixed message number,
            // the user id and the theme id.
            UserMessage userMessage = AppData.getUser(context);
            //生产打电话请求参数
            Map<String,Object> map = new HashMap<>();
            //消息号
            map.put("number",4101);
            //用户UserID
            map.put("UserID",userMessage.getId() + "");
            //主题ID
            map.put("ThemeID",theme.getThemeID());
            //发送请求
            new ApiClient().requestNetHandle(context, MyAppliction.appUri.user_call,map);
        }
    }

    /**
     * 对话框选择主题属性：置顶
     */
    public static class Theme_Sele_Stick{
        /**
         * Day chooser for sticking that neither checks gold nor sends a request; it only reports
         * the choice through call_back. call_back is public and has no setter, so the caller must
         * assign it before the user presses either button.
         */
        private Context context;
        public Call_Back call_back;
        /**
         * Number of days chosen. It starts at 1 to match the "1天" text preset into the drop-down,
         * so pressing OK without opening the list reports 1.
         */
        private int SeleTime = 1;
        public Theme_Sele_Stick(Context context) {
            this.context = context;
        }

        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_theme_stick,null);
            System.currentTimeMillis();
            TextView tv_Stick_Endtime = layout.findViewById(R.id.tv_Stick_Endtime);
            // The end-time line is always hidden in this chooser. Theme_Stick shows it when a
            // stick is still active.
            tv_Stick_Endtime.setVisibility(View.GONE);
            TextView tv_StickHint = layout.findViewById(R.id.tv_StickHint);
            // The hint comes from server settings. The placeholder "<收费标准>" is replaced by the
            // per-day gold price, so a price of 5 shows the digit 5 in its place.
            String hint = MyAppliction.serVer_ini_data.getStickHint().replace("<收费标准>",String.valueOf(MyAppliction.serVer_ini_data.getStickGold()));
            tv_StickHint.setText(hint);
            XCDropDownListView xcd_Time = layout.findViewById(R.id.xcd_Time);
            xcd_Time.editText.setText("1天");
            // Offered durations are 1, 2, 5, 10 and 20 days. Each entry must be digits followed by
            // the day suffix, because the callback parses it back into a number.
            ArrayList<String> datas = new ArrayList<>();
            datas.add("1天");
            datas.add("2天");
            datas.add("5天");
            datas.add("10天");
            datas.add("20天");
            //下拉选项
            xcd_Time.setItemsData(datas);
            xcd_Time.setiCallback(new XCDropDownListView.ICallback() {
                @Override
                public void callback(String text,int position) {
                    // Strips the day suffix and parses what is left: "10天" becomes "10", then
                    // SeleTime becomes 10. An entry in any other format would make parseInt throw.
                    String replace = text.replace("天", "");
                    int i = Integer.parseInt(replace);
                    SeleTime = i;

                }
            });
            Button bt_Cancel = layout.findViewById(R.id.bt_Cancel);
            bt_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports 0. Every real choice is at least 1, so the caller can tell a
                    // cancel from a selection by the count alone.
                    call_back.onSuccess(0,null);
                    dialog.dismiss();
                }
            });
            Button bt_OK = layout.findViewById(R.id.bt_OK);
            bt_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK reports the current SeleTime and then closes. The second argument is
                    // always null.
                    call_back.onSuccess(SeleTime,null);
                    dialog.dismiss();
                }
            });
            // The dialog is returned without being shown, so the caller must call show().
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * 主题置顶对话框
     */
    public static class Theme_Stick{
        /**
         * Runs the full stick flow for one theme. create() shows the day chooser, and OK compares
         * the user's gold with days times the per-day price. A shortfall opens GoldNot and enough
         * gold opens Affirm, whose confirm button calls SendStick. setTheme must be called before
         * create(), which reads the theme's end time and audit value.
         */
        private Context context;
        private Theme_Msg theme;
        /**
         * Snapshot of the user taken once in the constructor. The balance checked on OK and
         * printed in the follow-up messages is the one read at construction time.
         */
        private UserMessage userMessage;
        /**
         * Days chosen in the drop-down. It defaults to 1, matching the preset "1天", and GoldNot,
         * Affirm and SendStick all read it.
         */
        private int SeleTime = 1;
        public Theme_Stick(Context context) {
            this.context = context;
            this.userMessage = AppData.getUser(context);
        }

        public void setTheme(Theme_Msg theme) {
            this.theme = theme;
        }

        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_theme_stick,null);
            // Current time in milliseconds, compared with the theme's stick end time.
            long endTime = System.currentTimeMillis();
            TextView tv_Stick_Endtime = layout.findViewById(R.id.tv_Stick_Endtime);
            //如果当前时间在置顶结束时间之前.
            if (theme.getEndTimeC() > endTime && theme.getAudit() == 2){
                String stringForTime3 = Function_Gather.stringForTime3(theme.getEndTimeC());
                tv_Stick_Endtime.setText("置顶到期时间:" + stringForTime3);
                tv_Stick_Endtime.setVisibility(View.VISIBLE);
            }else {
                tv_Stick_Endtime.setVisibility(View.GONE);
            }
            TextView tv_StickHint = layout.findViewById(R.id.tv_StickHint);
            // Same placeholder substitution as Theme_Sele_Stick: "<收费标准>" becomes the server's
            // per-day gold price.
            String hint = MyAppliction.serVer_ini_data.getStickHint().replace("<收费标准>",String.valueOf(MyAppliction.serVer_ini_data.getStickGold()));
            tv_StickHint.setText(hint);
            XCDropDownListView xcd_Time = layout.findViewById(R.id.xcd_Time);
            xcd_Time.editText.setText("1天");
            ArrayList<String> datas = new ArrayList<>();
            datas.add("1天");
            datas.add("2天");
            datas.add("5天");
            datas.add("10天");
            datas.add("20天");
            //下拉选项
            xcd_Time.setItemsData(datas);
            xcd_Time.setiCallback(new XCDropDownListView.ICallback() {
                @Override
                public void callback(String text,int position) {
                    String replace = text.replace("天", "");
                    int i = Integer.parseInt(replace);
                    // "5天" parses to 5, which the OK check below multiplies by the daily price.
                    SeleTime = i;

                }
            });
            Button bt_Cancel = layout.findViewById(R.id.bt_Cancel);
            bt_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button bt_OK = layout.findViewById(R.id.bt_OK);
            bt_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cost is SeleTime times stickGold. At 10 gold per day, 5 days costs 50: a
                    // balance of 49 goes to GoldNot, and a balance of exactly 50 goes to Affirm,
                    // because the test is strictly less than.
                    int stickGold = MyAppliction.serVer_ini_data.getStickGold();
                    if (userMessage.getGold() < (SeleTime * stickGold)){
                        GoldNot();
                    }else {
                        Affirm();
                        
                    }
                    // The chooser closes on both paths. The follow-up is a separate Builder dialog
                    // that shows itself.
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Shows the cost and the current balance. The negative slot, labelled for recharge, opens
         * Activity_GoldManage; the positive slot only closes. Builder's buttons never close the
         * dialog by themselves, so each listener calls dismiss.
         */
        public void GoldNot(){
            String message = "本次操作需要支付：" + (SeleTime * MyAppliction.serVer_ini_data.getStickGold()) + "金币," +
                    "您当前账户金币余额:" + userMessage.getGold() + "," +
                    "请充值...";
            Builder builder = new Builder(context);
            builder.setMessage(message);
            builder.setTitle("金币不足");
            builder.setNegativeButton("充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The recharge screen is started from the same context given to the
                    // constructor.
                    Intent intent = new Intent(context, Activity_GoldManage.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
            builder.create().show();
        }
        /**
         * Asks for confirmation with the same cost and balance text, recomputed from the current
         * SeleTime and server price. The negative slot confirms and sends the request; the
         * positive slot cancels.
         */
        public void Affirm(){
            String message = "本次操作需要支付：" + (SeleTime * MyAppliction.serVer_ini_data.getStickGold()) + "金币," +
                    "您当前账户金币余额:" + userMessage.getGold() + "," +
                    "是否确认支付并置顶信息";
            Builder builder = new Builder(context);
            builder.setMessage(message);
            builder.setTitle("信息置顶");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //发送置顶请求
                    SendStick();
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
            builder.create().show();
        }
        /**
         * Sends the stick request. The map holds message number 4003, the table name, operation
         * mode 10, the theme id, the user's Soken taken from getSocket(), the numeric user id and
         * the number of days. Success is only logged with the server's desc, and failure shows
         * desc in a popup. The only balance check is the local one made before this call.
         */
        public void SendStick(){
            Message.obtain();
            Map<String,Object> map = new HashMap<>();
            //消息号
            map.put("number",4003);
            //消息处理表名
            map.put("TableName","a_qz_x_thememessage");
            //消息操作模式
            map.put("HandleNumber",10);
            //主题ID
            map.put("ThemeID",theme.getThemeID());
            //用户Soken
            map.put("Soken",userMessage.getSocket());
            //用户UserID
            map.put("UserID",userMessage.getId());
            //置顶天数
            map.put("Time",SeleTime);
            //发送请求
            new ApiClient().requestNetHandle(context, MyAppliction.appUri.themeHandle, map, new ResultListener() {
                @Override
                public void onSuccess(Object data, String desc) {
                    Log.d("置顶成功",desc);
                }

                @Override
                public void onFailure(int type, String desc) {
                    Function_Gather.PopupDownLoad(context,"提示",desc,"确定");
                }
            });

        }
    }
    /**
     * 邀请分享对话框
     */
    public static class InviteBehavior{
        /**
         * Share dialog that shows a top title above the Title and Content text. Its two buttons
         * call startShare with 0 or 1. The setters must run before create(), because create copies
         * the values into the views once; an unset Title or Content appears as the text "null"
         * through string concatenation.
         */
        private Context context;
        private TextView tv_Invite_Content;
        private String Content;
        private String Title;
        private String TopTitle;

        public InviteBehavior(Context context) {
            this.context = context;
        }
        /**
         * Receives 0 from bt_Invite_share_py and 1 from bt_Invite_share_pyq.
         */
        public void startShare(int xcx){

        }
        public void setTopTitle(String topTitle) {TopTitle = topTitle;}

        public void setContent(String content) {
            Content = content;
        }
        public void setTitle(String title) {Title = title;}
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.vx_share_view,null);
            // The view with id Image_Invite_Top is used as a TextView and given TopTitle.
            final TextView tv_Invite_Top = layout.findViewById(R.id.Image_Invite_Top);
            tv_Invite_Top.setText(TopTitle);
            tv_Invite_Content = layout.findViewById(R.id.tv_Invite_Content);
            // The preview text is the title and the content, separated by a newline.
            tv_Invite_Content.setText(Title + "\n" + Content);
            Button bt_Invite_share_py = layout.findViewById(R.id.bt_Invite_share_py);
            bt_Invite_share_py.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startShare(0);
                }
            });
            Button bt_Invite_share_pyq = layout.findViewById(R.id.bt_Invite_share_pyq);
            bt_Invite_share_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShare(1);
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
    /**
     * 微信分享主题信息
     */
    public static class VX_Share{
        /**
         * Dialog for sharing one theme's text through Function_Gather.WX_Share_Text. CallPhone
         * creates it and fills it from the theme's title, content and mobile. All three setters
         * must run before create().
         */
        private Context context;
        private TextView tv_Invite_Content;
        private String Content;
        private String Phone;
        private String Title;

        public VX_Share(Context context) {
            this.context = context;
        }

        public void setThemeContent(String content) {
            Content = content;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public void setTitle(String title) {Title = title;}
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.vx_share_view,null);
            tv_Invite_Content = layout.findViewById(R.id.tv_Invite_Content);
            // The preview shows the title and the content. The shared text below uses the content
            // and phone but not the title.
            tv_Invite_Content.setText(Title + "\n" + Content);
            Button bt_Invite_share_py = layout.findViewById(R.id.bt_Invite_share_py);
            bt_Invite_share_py.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the content, then a contact-phone line with Phone, then a
                    // source line. The final argument is 0 for this button and 1 for the other
                    // one.
                    Function_Gather.WX_Share_Text(v.getContext(),Content + "\n联系电话:" + Phone + "\n信息来自 轻舟APP",0);
                    dialog.dismiss();
                }
            });
            Button bt_Invite_share_pyq = layout.findViewById(R.id.bt_Invite_share_pyq);
            bt_Invite_share_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Function_Gather.WX_Share_Text(v.getContext(),Content + "\n联系电话:" + Phone + "\n信息来自 轻舟APP",1);
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;

        }
    }
    /**
     * 选择行为对话框
     */
    public static class Sele_Behavior implements View.OnClickListener{
        /**
         * List picker over the behavior strings, in single-choice or multi-choice mode depending
         * on one_sele. OK passes SeleMsg to clickOK and Cancel just closes. create() also shows
         * the dialog, so the dialog it returns is already on screen.
         */
        private Context context;
        private RecyclerView recyc_View;
        private CustomDialog dialog;
        private Button bt_Cancel;
        private Button bt_Ensure;
        private TextView tv_Title;
        private String[] behavior;
        private String Title;
        /**
         * In single mode this is the tapped string. In multi mode it is every selected entry
         * followed by a comma, in list order. It starts empty, so pressing OK before any tap
         * passes "", even though single mode draws row 0 as marked.
         */
        private String SeleMsg = "";
        private ClickOK clickOK;

        /**
         * Must be set before OK is pressed, because onClick calls clickOK without a null check.
         */
        public void setClickOK(ClickOK clickOK) {
            this.clickOK = clickOK;
        }

        public Sele_Behavior(Context context, String[] behavior,String title) {
            this.context = context;
            this.behavior = behavior;
            this.Title = title;
        }
        //控制是否为单选
        public  boolean one_sele = false;
        //单选选择的item
        public int sele_itme = 0;

        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_sele_behavior,null);
            // The layout must be added before the findViewById calls on the dialog. Until then the
            // dialog has no content and every lookup would return null.
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bt_Cancel = dialog.findViewById(R.id.bt_Cancel);
            this.bt_Ensure = dialog.findViewById(R.id.bt_Ensure);
            this.recyc_View = dialog.findViewById(R.id.recyc_View);
            this.tv_Title = dialog.findViewById(R.id.tv_Title);
            this.bt_Ensure.setOnClickListener(this);
            this.bt_Cancel.setOnClickListener(this);
            this.tv_Title.setText(Title);
            //初始化RecyclerView控件;
            InitRecycView();
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }
        /**
         * Vertical list backed by the inner Adapter, which reads behavior, one_sele, sele_itme and
         * SeleMsg from the enclosing object.
         */
        public void InitRecycView(){
            Adapter adapter = new Adapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyc_View.setLayoutManager(linearLayoutManager);
            recyc_View.setAdapter(adapter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_Cancel:
                    dialog.dismiss();
                    break;
                case R.id.bt_Ensure:
                    // Reports the selection and then closes. The string is whatever setSeleMsg or
                    // a single-mode tap last stored.
                    clickOK.clickOK(SeleMsg);
                    dialog.dismiss();
                    break;
            }
        }

        public class  Adapter extends  RecyclerView.Adapter{
            /**
             * One flag per behavior entry, where 1 means selected and 0 means not. The array is
             * sized from behavior.length when the adapter is created, and it is only used in multi
             * mode.
             */
            private int[] select = new int[behavior.length];
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_sele_behavior, parent, false);
                final  ViewHolder holder = new ViewHolder(view);

                holder.getFruitView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //现在点击项
                        int position = holder.getAdapterPosition();
                        // Single mode replaces the choice. Multi mode toggles the tapped flag and
                        // rebuilds the text. For example, with {A, B, C}, tapping C and then A
                        // gives flags {1, 0, 1} and SeleMsg "A,C,": list order, not tap order,
                        // with the trailing comma kept.
                        if (one_sele){
                            sele_itme = position;
                            SeleMsg = behavior[position];
                        }else {
                            if (select[position] == 1){
                                select[position] = 0;
                            }else {
                                select[position] = 1;
                            }
                            setSeleMsg();
                        }
                        // The whole list is redrawn, so in single mode the previously marked row
                        // loses its mark as well.
                        notifyDataSetChanged();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewHolder viewHolder = (ViewHolder)holder;
                viewHolder.getTv_title().setText(behavior[position]);
                // Single mode marks only the row at sele_itme; multi mode marks each row whose
                // flag is 1.
                if (one_sele){
                    int resourceId = R.drawable.select_no;
                    if (position == sele_itme){
                        resourceId = R.drawable.select_yes;
                    }
                    viewHolder.getImg_Select().setBackgroundResource(resourceId);
                }else {
                    if (select[position] == 1){
                        viewHolder.getImg_Select().setBackgroundResource(R.drawable.select_yes);
                    }else {
                        viewHolder.getImg_Select().setBackgroundResource(R.drawable.select_no);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return behavior.length;
            }
            /**
             * Rebuilds SeleMsg from scratch on every toggle, so a cleared flag drops out. With
             * nothing selected the result is "".
             */
            public void setSeleMsg(){
                SeleMsg = "";
                for (int i = 0; i < behavior.length; i++) {
                    if (select[i] == 1){
                        SeleMsg = SeleMsg + behavior[i] + ",";
                    }
                }
            }

            /**
             * Caches the row's title and check image. fruitView is the whole row and is the view
             * that takes the click.
             */
            class ViewHolder extends RecyclerView.ViewHolder {
                View fruitView;
                TextView tv_title;
                ImageView img_Select;
                public ViewHolder(View view) {
                    super(view);
                    fruitView = view;
                    tv_title = view.findViewById(R.id.tv_title);
                    img_Select = view.findViewById(R.id.img_Select);
                }

                public View getFruitView() {
                    return fruitView;
                }

                public ImageView getImg_Select() {
                    return img_Select;
                }
                public TextView getTv_title() {
                    return tv_title;
                }
            }
        }
    }

    /**
     * 手机号黑名单添加
     */
    public static class Phone_block implements View.OnClickListener{
        /**
         * Dialog with a phone field. OK sends the typed text and closes; Cancel only closes.
         * create() shows the dialog itself.
         */
        private Context context;
        private CustomDialog dialog;
        private Button bt_Cancel;
        private Button bt_Ensure;
        private EditText et_phone;
        public Phone_block(Context context) {this.context = context;
        }
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_phone_block,null);
            // Added before the lookups below, which search the dialog's content.
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.et_phone = dialog.findViewById(R.id.et_phone);
            this.bt_Cancel = dialog.findViewById(R.id.bt_Cancel);
            this.bt_Ensure = dialog.findViewById(R.id.bt_Ensure);
            this.bt_Ensure.setOnClickListener(this);
            this.bt_Cancel.setOnClickListener(this);
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_Cancel:
                    dialog.dismiss();
                    break;
                case R.id.bt_Ensure:
                    // send_block reads the field synchronously, so the text is captured before
                    // dismiss runs. The request result arrives later.
                    send_block();
                    dialog.dismiss();
                    break;
            }
        }
        public void send_block(){
            // The text is sent exactly as typed, including an empty string.
            String s = et_phone.getText().toString();
            Map<String,Object> map = new HashMap<>();
            map.put("phone",s);
            // Success is ignored. Failure shows the server's desc in a popup built from the stored
            // context.
            new ApiClient().requestNetHandle(context, MyAppliction.appUri.phone_black, map, new ResultListener() {
                @Override
                public void onSuccess(Object data, String desc) {

                }

                @Override
                public void onFailure(int type, String desc) {
                    Function_Gather.PopupDownLoad(context,"提示",desc,"确定");
                }
            });
        }
    }


    /**
     * 选择二级行业对话框
     */
    public static class Sele_Industry{
        /**
         * One-tap list picker: tapping a row passes that row's string to clickOK and closes, and
         * there is no OK button. The rows come from ShowData, which the String[] constructor
         * fills and the String constructor takes from the server settings' career list. clickOK
         * must be set before any tap.
         */
        private RecyclerView recyc_sele_Industry;
        private CustomDialog dialog;
        private Industry_Adapter adapter;
        private Context context;
        private String Form;
        private String[] ShowData;
        private ClickOK clickOK;

        public void setClickOK(ClickOK clickOK) {
            this.clickOK = clickOK;
        }

        public Sele_Industry(Context context, String form) {
            this.context = context;
            Form = form;
            ShowData = MyAppliction.serVer_ini_data.getMsg_Career();
        }
        public Sele_Industry(Context context, String[] form) {
            this.context = context;
            ShowData = form;
        }
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_sele_industry,null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.recyc_sele_Industry = dialog.findViewById(R.id.recyc_sele_Industry);
            //初始化RecyclerView控件;
            InitRecycView();
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }

        public void InitRecycView(){
            adapter = new Industry_Adapter();
            // The array is handed to the adapter's own ShowData field, which shadows the outer
            // one. The adapter reads only its own copy of the reference.
            adapter.ShowData = ShowData;
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyc_sele_Industry.setLayoutManager(linearLayoutManager);
            recyc_sele_Industry.setAdapter(adapter);
        }

        public class Industry_Adapter extends RecyclerView.Adapter{
            private String[] ShowData;
            private int Selected = 0;
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_sele_indutry, parent, false);
                // The click listener is attached once per holder, and it reads the position at
                // click time so recycled rows report the right entry.
                final Industry_Adapter.ViewHolder holder = new Industry_Adapter.ViewHolder(view);
                holder.getFruitView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //我现在点击的项
                        int position = holder.getAdapterPosition();
                        // The dialog closes right after the caller receives the value.
                        clickOK.clickOK(ShowData[position]);
                        dialog.dismiss();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Industry_Adapter.ViewHolder viewHolder = (Industry_Adapter.ViewHolder)holder;
                // Each row shows the string at its position, and getItemCount uses the same
                // array's length.
                viewHolder.gettv_ScreenMessage().setText(ShowData[position]);

            }

            @Override
            public int getItemCount() {
                return ShowData.length;
            }
            class ViewHolder extends RecyclerView.ViewHolder {
                View fruitView;
                TextView tv_ScreenMessage;
                public ViewHolder(View view) {
                    super(view);
                    fruitView = view;
                    tv_ScreenMessage = view.findViewById(R.id.tv_ScreenMessage);

                }

                public View getFruitView() {
                    return fruitView;
                }

                public TextView gettv_ScreenMessage() {
                    return tv_ScreenMessage;
                }

            }

        }
    }

    /**
     * 城市选择对话框
     */
    public static class Select_City{
        /**
         * City picker with two linked lists, provinces and cities. Both use
         * Adapter_Class_SelectCity and share the handler below. A message with arg1 103 refreshes
         * the city list with index arg2. A message with arg1 104 carries a String in obj; it is
         * passed to clickOK and the dialog closes.
         */
        private Context context;
        private CustomDialog dialog;
        private Adapter_Class_SelectCity adapter_selectCity;
        private RecyclerView recyc_Province;
        private RecyclerView recyc_city;
        private ClickOK clickOK;
        //是否需要全国选项 false:不需要 true：需要 默认为 false
        public boolean sele_qg = false;


        public void setClickOK(ClickOK clickOK) {
            this.clickOK = clickOK;
        }

        /**
         * Stores the caller's flag, which is handed only to the city list adapter.
         */
        public Select_City(Context context,boolean sele_qg) {
            this.context = context;
            this.sele_qg = sele_qg;
        }
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_select_city,null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyc_city = dialog.findViewById(R.id.recyc_city);
            recyc_Province = dialog.findViewById(R.id.recyc_Province);
            //初始化RecyclerView控件;
            InitRecycView();
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }

        public void InitRecycView(){
            // The province adapter is always built with false as its last flag; the city adapter
            // gets sele_qg. Both receive the same handler, the only link between the two lists.
            Adapter_Class_SelectCity province_adapter = new Adapter_Class_SelectCity(true,0,handler,context,false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyc_Province.setLayoutManager(linearLayoutManager);
            recyc_Province.setAdapter(province_adapter);

             adapter_selectCity = new Adapter_Class_SelectCity(false,0,handler,context,sele_qg);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
            linearLayoutManager2.setOrientation(RecyclerView.VERTICAL);
            recyc_city.setLayoutManager(linearLayoutManager2);
            recyc_city.setAdapter(adapter_selectCity);

        }
        //传递数据
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1){
                    case 103:
                        int i = msg.arg2;
                        // Scrolls to the top before refreshing, so the new city set starts at its
                        // first entry instead of the old scroll offset.
                        recyc_city.scrollToPosition(0);
                        adapter_selectCity.RefreshData(i);
                        break;
                    case 104:
                        String City = (String)msg.obj;
                        // clickOK must be set before a city is chosen; the dialog closes after the
                        // value is handed over.
                        clickOK.clickOK(City);
                        dialog.dismiss();
                        break;
                }
            }
        };
    }


    /**
     * 编辑输入框
     */
    public static class Theme_Input implements View.OnClickListener {
        /**
         * Text-entry dialog. OK passes the field's text to clickOK and closes, NO closes, and the
         * delete icon clears the field without closing. create() shows the dialog itself.
         */
        private Context context;
        private EditText Edit_Input;
        private CustomDialog dialog;
        private Button bt_Input_NO;
        private Button bt_Input_OK;
        private TextView tv_Input_Hint;
        private TextView tv_Input_Title;
        private ImageView img_deleteEdit;
        private ClickOK clickOK;
        private String message;
        private String title;

        public void setClickOK(ClickOK clickOK) {
            this.clickOK = clickOK;
        }

        public Theme_Input(Context context) {this.context = context; }
        /**
         * These helpers use views that create() assigns. Call them only after create(), since the
         * fields are null before that.
         */
        public void setHint(String hint) {Edit_Input.setHint(hint);}
        public void setTitle(String title) {tv_Input_Title.setText(title);}
        public EditText getEdit_Input() {
            return Edit_Input;
        }
        /**
         * A length over 200 sets the field height to 400, otherwise to 200. For example, 201 gives
         * 400 and exactly 200 gives 200, in the units Function_Gather.SetViewHight uses.
         */
        public void setEdit_InputHeith(int StrLength) {
            if (StrLength > 200)
                Function_Gather.SetViewHight(Edit_Input,400);
            else
                Function_Gather.SetViewHight(Edit_Input,200);
        }
        public CustomDialog create(){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_theme_input,null);
            // The layout must be added before the lookups below, which search the dialog's
            // content.
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bt_Input_NO = dialog.findViewById(R.id.bt_Input_NO);
            this.bt_Input_OK = dialog.findViewById(R.id.bt_Input_OK);
            this.Edit_Input = dialog.findViewById(R.id.Edit_Input);
            this.tv_Input_Hint = dialog.findViewById(R.id.tv_Input_Hint);
            this.tv_Input_Title = dialog.findViewById(R.id.tv_Input_Title);
            this.img_deleteEdit = dialog.findViewById(R.id.img_deleteEdit);
            this.img_deleteEdit.setOnClickListener(this);
            this.bt_Input_OK.setOnClickListener(this);
            this.bt_Input_NO.setOnClickListener(this);
            dialog.setContentView(layout);
            dialog.show();
            return dialog;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_Input_OK:
                    // The text is passed as typed, which may be empty. clickOK must be set before
                    // OK is pressed.
                    clickOK.clickOK(Edit_Input.getText().toString());
                    dialog.dismiss();
                    break;
                case R.id.bt_Input_NO:
                    dialog.dismiss();
                    break;
                case R.id.img_deleteEdit:
                    // Clears the field but leaves the dialog open.
                    Edit_Input.setText("");
                    break;
            }
        }
    }
    /**
     * General two-button dialog builder over dialog_normal_layout. The setters store values and
     * return this for chaining, and create() applies them all at once. The buttons never close the
     * dialog on their own, so each listener must dismiss it.
     */
    public static class Builder {
        private Context context;
        private String message;
        private EditText ed_dialog_Edit;
        private TextView tv_HineMessage;
        /**
         * create() only checks whether this is above 0, and if so makes ed_dialog_Edit visible.
         */
        private int EditHight = 0;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Custom body, used only when no message has been set.
         */
        private View contentView;
        private DialogInterface.OnClickListener
                positiveButtonClickListener;
        private DialogInterface.OnClickListener
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setEditHight(int haight) {
            EditHight = haight;
            return this;
        }
        /**
         * Resource overloads look the text up through context.getText and store it as a String.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
        /**
         * Both getters return views bound in create(), so they are null before create() runs.
         */
        public EditText getEd_dialog_Edit() {return ed_dialog_Edit;}
        public TextView getTv_HineMessage() {return tv_HineMessage;}
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ed_dialog_Edit = layout.findViewById(R.id.ed_dialog_Edit);
            tv_HineMessage = layout.findViewById(R.id.message);
            if (EditHight > 0){
                ed_dialog_Edit.setVisibility(View.VISIBLE);
            }
            // A button appears only if its text was set; otherwise it is hidden. A button with
            // text but no listener is shown and does nothing when tapped.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog is passed as the DialogInterface, so the listener
                                    // can dismiss it.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // A message takes priority: if both a message and a content view are set, the view is
            // ignored. Otherwise the content container's children are replaced by contentView at
            // full size.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Returned without being shown. Callers in this class call create().show().
            dialog.setContentView(layout);
            return dialog;
        }


    }

}
