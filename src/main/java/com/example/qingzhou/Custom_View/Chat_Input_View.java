/*
 * Builds a chat input bar that switches among typing, hold-to-talk voice, an emoji grid and a
 * media-action grid, and reports what the user does to a host through Input_Listener. The
 * two-argument constructor inflates the layout and wires every listener. Taps go through onClick
 * to sele_media, cut_emoji or cut_voice, and each of these sets visibilities, icons and the shared
 * voice_input and emoji_input flags together so that only one input mode shows at a time. A text
 * watcher swaps the send button and the media icon as the text becomes empty or non-empty, and
 * touches on the talk button drive start_record and stop_record. input_listener must be set before
 * any send, record or media tap, because it is called without a null check.
 */
package com.example.qingzhou.Custom_View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Function_Gather;

import java.lang.reflect.Field;

/**
 * The host context must be an Activity, because sele_media, cut_emoji and cut_voice cast it to
 * Activity to call hideInput.
 */
public class Chat_Input_View extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * By the code, this is true while the hold-to-talk button replaces the text field. cut_voice
     * flips it only at its end, so the icon picked inside cut_voice reads the old value.
     */
    private boolean voice_input   = false; //true 为 显示键盘  false 为 显示语音输入
    /**
     * Set true only by cut_emoji. It is cleared by focus gain on the text field, a tap on the
     * field, sele_media and cut_voice, so that the next emoji tap always opens the grid.
     */
    private boolean emoji_input   = false; //true 为 emoji    false 为 键盘

    private View view;
    //定义接口
    public Input_Listener input_listener;

    /**
     * Only the two-argument constructor assigns this, so initView, the Activity casts and the
     * adapters all depend on construction through that path.
     */
    private Context context;
    private Button bt_send,bt_talk;
    private EditText et_input_msg;
    private ImageView img_sele_mt,img_cut_voice,img_cut_emoji;
    private RelativeLayout relayout_hei;

    public RecyclerView recyc_Media,recyc_Emoji;

    public Chat_Input_View(Context context) {
        super(context);
    }

    /**
     * This is the only constructor that inflates and wires the view, and layout XML inflation
     * calls exactly this signature. The other two constructors leave every child field null.
     */
    public Chat_Input_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public Chat_Input_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        // Passing this as the root attaches the layout's children directly to this RelativeLayout,
        // so view.findViewById and the plain findViewById calls below search the same tree.
        view = LayoutInflater.from(context).inflate(R.layout.chat_input_view, this);
        relayout_hei = view.findViewById(R.id.relayout_hei);

        et_input_msg = view.findViewById(R.id.et_input_msg);
        bt_send      = view.findViewById(R.id.bt_send);
        img_sele_mt  = view.findViewById(R.id.img_sele_mt);
        bt_talk      = view.findViewById(R.id.bt_talk);
        img_cut_voice= view.findViewById(R.id.img_cut_voice);
        img_cut_emoji= view.findViewById(R.id.img_cut_emoji);

        img_cut_emoji.setOnClickListener(this);
        img_cut_voice.setOnClickListener(this);
        img_sele_mt  .setOnClickListener(this);
        bt_send      .setOnClickListener(this);
        // The talk button gets a touch listener instead of a click listener, so press and release
        // can start and stop recording separately.
        bt_talk      .setOnTouchListener(this);
        et_input_msg .setOnClickListener(this);

//        多媒体选择框
        recyc_Media  = findViewById(R.id.recyc_Media);
        // The media grid has four columns. The emoji grid below uses seven columns, so its 99
        // entries fill 15 rows, with the last row holding one emoji.
        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyc_Media.setLayoutManager(layoutManager2);
        Adapter_Media adapter_input = new Adapter_Media(context);
        recyc_Media.setAdapter(adapter_input);

//        表情框
        recyc_Emoji  = findViewById(R.id.recyc_Emoji);
        StaggeredGridLayoutManager layoutManager3 = new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
        recyc_Emoji.setLayoutManager(layoutManager3);
        Adapter_Emoji adapter_Emoji = new Adapter_Emoji(context);
        recyc_Emoji.setAdapter(adapter_Emoji);

//          文字改变
        et_input_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text, even a single space, counts as input. The argument to
                // hint_send_bt is true when the field is empty.
                if(!TextUtils.isEmpty(charSequence)) {
                    hint_send_bt(false);
                } else {
                    hint_send_bt(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

//        获得焦点时隐藏表情框和多媒体框
        et_input_msg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Gaining focus closes both grids and clears emoji_input, but it leaves the emoji
                // icon unchanged. Only the et_input_msg branch of onClick also resets the icon.
                if(hasFocus){
                    recyc_Emoji.setVisibility(View.GONE);
                    recyc_Media.setVisibility(View.GONE);
                    emoji_input = false;
                }
            }
        });
    }

    /*显示文字发送按钮 --- 和 多功能图标 切换
     * in_data   : 输入框为空时为true*/
    private void hint_send_bt(boolean in_data) {
        // The swaps depend on current visibility, not only on in_data. Typing "a" shows the send
        // button; typing "ab" then finds it already visible and changes nothing. Clearing the text
        // hides it only if it is showing, and never shows it.
        if(in_data && bt_send.getVisibility() == View.VISIBLE) {
            img_sele_mt.setVisibility(View.VISIBLE);
            bt_send.setVisibility(View.GONE);
        } else if(!in_data) {
            if(bt_send.getVisibility() == View.GONE) {
                img_sele_mt.setVisibility(View.GONE);
                bt_send.setVisibility(View.VISIBLE);
            }
        }
    }

//    设置点击事件
    @Override
    public void onClick(View view) {
       // The view id picks the branch. Every button click ends in exactly one handler.
       switch (view.getId()) {
           case R.id.img_sele_mt:   //多媒体选择
               sele_media();
               break;
           case R.id.img_cut_voice: //语音
               cut_voice();
               break;
           case R.id.img_cut_emoji: //emoji
               cut_emoji();
               break;
           case R.id.et_input_msg:
               recyc_Emoji.setVisibility(View.GONE);
               recyc_Media.setVisibility(View.GONE);
               img_cut_emoji.setImageResource(R.drawable.bt_emoji_2);
               emoji_input = false;
               break;
           case R.id.bt_send:
               // The raw field text is sent. Clearing the field afterwards fires the text watcher,
               // which hides the send button and brings back the media icon.
               input_listener.send_text(et_input_msg.getText().toString()); //发送信息
               et_input_msg.setText("");
               break;
       }
    }

    /*  多功能选择
     * */
    private void sele_media() {
        // A second tap only hides the grid. Opening it forces plain keyboard mode instead: it
        // resets both flags and both icons, shows the text field, hides the talk button and
        // dismisses the soft keyboard.
        if(recyc_Media.getVisibility() == View.VISIBLE) {
            recyc_Media.setVisibility(View.GONE);
        } else {
//          多媒体操作框显示
            recyc_Media.setVisibility(View.VISIBLE);
//          隐藏表情框
            recyc_Emoji.setVisibility(View.GONE);
//          emoji输入标记关闭
            emoji_input = false;
//          语音输入标记关闭
            voice_input = false;
//          修改emoji样式
            img_cut_emoji.setImageResource(R.drawable.bt_emoji_2);
//          修改语音样式
            img_cut_voice.setImageResource(R.drawable.bt_voice);
//          隐藏语音输入
            bt_talk.setVisibility(View.GONE);
//          显示键盘输入
            et_input_msg.setVisibility(View.VISIBLE);
            hideInput((Activity) context);
        }
    }
    /*  Emoji 切换
     * */
    private void cut_emoji() {
        // The branch, the icon and the toggle at the end all use the value from before the tap,
        // since showInput may clear emoji_input through the focus listener. Starting from false,
        // the keyboard hides, the grid shows, the icon becomes bt_keboard and the flag becomes
        // true; the next tap reverses each step.
        boolean emoji_shown = emoji_input;
        if(emoji_shown) { //emoji显示 关闭emoji
            showInput(et_input_msg);
            recyc_Emoji.setVisibility(View.GONE);
        } else {
            hideInput((Activity) context);
            recyc_Emoji.setVisibility(View.VISIBLE);
        }
//      emoji标志切换图标
        img_cut_emoji.setImageResource(emoji_shown ? R.drawable.bt_emoji_2 : R.drawable.bt_keboard);
//      恢复语音默认
        img_cut_voice .setImageResource(R.drawable.bt_voice);
//      隐藏语音输入
        bt_talk.setVisibility(View.GONE);
//      恢复多功能选择为隐藏
        recyc_Media.setVisibility(View.GONE);
//      显示键盘输入
        et_input_msg.setVisibility(View.VISIBLE);

        // Flipping the flag last keeps the icon choice above consistent with the branch that ran.
        emoji_input = !emoji_shown;
//      语音输入标志为false
        voice_input = false;
    }
    /*  语音切换
     * */
    private void cut_voice() {
        // Starting from false, the text field is hidden, the talk button is shown, the keyboard is
        // dismissed, the send button is hidden, the icon becomes bt_keboard and the flag ends
        // true. Returning to the keyboard restores the send button only when the field still holds
        // text.
        if(voice_input) { //切换为键盘
//          隐藏语音输入
            bt_talk.setVisibility(View.GONE);
//          显示键盘输入
            et_input_msg.setVisibility(View.VISIBLE);

            showInput(et_input_msg);

            // This brings back the send button that voice mode hid, because the text watcher does
            // not fire when the text itself has not changed.
            if(!Function_Gather.isEmpty(et_input_msg.getText().toString())) {
                img_sele_mt.setVisibility(View.GONE);
                bt_send.setVisibility(View.VISIBLE);
            }
        } else { //切换为语音
//          隐藏键盘输入
            et_input_msg.setVisibility(View.GONE);
//          显示语音输入
            bt_talk.setVisibility(View.VISIBLE);
//          隐藏键盘
            hideInput((Activity) context);

            // In voice mode the media icon always shows and the send button is hidden, even if the
            // hidden field still holds text.
            img_sele_mt.setVisibility(View.VISIBLE);
            bt_send.setVisibility(View.GONE);
        }
//       恢复emoji默认
        img_cut_emoji.setImageResource(R.drawable.bt_emoji_2);
//       语音标志切换图标
        img_cut_voice.setImageResource(voice_input ? R.drawable.bt_voice : R.drawable.bt_keboard);
//       隐藏表情框和多功能选择
        recyc_Emoji.setVisibility(View.GONE);
        recyc_Media.setVisibility(View.GONE);
//       恢复emoji输入标志false
        emoji_input = false;

        voice_input = !voice_input;
    }
//    隐藏键盘,
    public void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window has no decor view yet, and then no keyboard is
        // hidden.
        View view = activity.getWindow().peekDecorView(); //获取view
        if(view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
//        显示键盘
    public void showInput(EditText editText) {
        // Focus is requested before the IME is asked to show. If the field lacked focus, this also
        // fires the focus listener, which hides both grids and clears emoji_input. SHOW_IMPLICIT
        // is a non-forced request that the system may ignore.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /*按住说话--s*/
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false at the end leaves the event unconsumed, so the Button's own touch
            // handling (its pressed state) still runs. Actions other than down, up and cancel are
            // only logged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN :
                    Log.d("信息输入", "按下说话: " + "按下");
                    /*手指按下,开始录音*/
                    input_listener.start_record();
                    bt_talk.setTextColor(Color.parseColor("#7f7f7f"));
                    break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :
                    Log.d("信息输入", "按下说话: " + "放开");
                    // Y is measured from the button's own top edge, so a negative value means the
                    // finger was released above the button. That cancels the recording (false), as
                    // does a gesture taken away from the button (cancel); a release anywhere else
                    // sends it (true).
                    if(event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
//                        取消发送
                        input_listener.stop_record(false);
                    } else {
//                        放开结束,并发送语音
                        input_listener.stop_record(true);
                    }
                    bt_talk.setTextColor(Color.parseColor("#0091fd"));
                    break;
                default :
                    Log.d("信息输入", "按下说话: " + event.getAction() + " - " + event.getX() + " - " + event.getY());
                    break;
            }
            return false;
        }
        /*按住说话--e*/

        public class Adapter_Emoji   extends RecyclerView.Adapter<Adapter_Emoji.ViewHolder> {
            private int ImageWidth = 0;
            private Context context;
            private String[] EmojiArr;

            public Adapter_Emoji(Context context) {
                this.context  = context;
                this.ImageWidth = 90;
                // The names run emoji_1 to emoji_99 in order, so position n shows emoji_(n+1). For
                // example, position 0 shows emoji_1, and getItemCount returns 99.
                this.EmojiArr = ("emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_6,emoji_7,emoji_8,emoji_9," +
                        "emoji_10,emoji_11,emoji_12,emoji_13,emoji_14,emoji_15,emoji_16,emoji_17,emoji_18,emoji_19,emoji_20," +
                        "emoji_21,emoji_22,emoji_23,emoji_24,emoji_25,emoji_26,emoji_27,emoji_28,emoji_29,emoji_30," +
                        "emoji_31,emoji_32,emoji_33,emoji_34,emoji_35,emoji_36,emoji_37,emoji_38,emoji_39,emoji_40," +
                        "emoji_41,emoji_42,emoji_43,emoji_44,emoji_45,emoji_46,emoji_47,emoji_48,emoji_49,emoji_50," +
                        "emoji_51,emoji_52,emoji_53,emoji_54,emoji_55,emoji_56,emoji_57,emoji_58,emoji_59,emoji_60," +
                        "emoji_61,emoji_62,emoji_63,emoji_64,emoji_65,emoji_66,emoji_67,emoji_68,emoji_69,emoji_70," +
                        "emoji_71,emoji_72,emoji_73,emoji_74,emoji_75,emoji_76,emoji_77,emoji_78,emoji_79,emoji_80," +
                        "emoji_81,emoji_82,emoji_83,emoji_84,emoji_85,emoji_86,emoji_87,emoji_88,emoji_89,emoji_90," +
                        "emoji_91,emoji_92,emoji_93,emoji_94,emoji_95,emoji_96,emoji_97,emoji_98,emoji_99").split(",");
            }

            /**
             * The image is sized once per created holder, not on every bind.
             */
            class ViewHolder extends RecyclerView.ViewHolder {
                View        fruitView;
                ImageView   Image_Emoji;

                public ViewHolder(@NonNull View   fruitView) {
                    super(fruitView);
                    this.fruitView = fruitView;
                    Image_Emoji = (ImageView) fruitView.findViewById(R.id.Image_Emoji);
                    //          调整大小
                    Image_Emoji.getLayoutParams().width  = ImageWidth;
                    Image_Emoji.getLayoutParams().height = ImageWidth;
                }

                public View getFruitView() {
                    return fruitView;
                }

                public ImageView getImage_Emoji() {
                    return Image_Emoji;
                }
            }


            @NonNull
            @Override
            public Adapter_Emoji.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view;
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emoji, parent, false);
                ViewHolder holder = new	ViewHolder(view);
                holder.fruitView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        // The drawable name of the tapped item is handed to
                        // Function_Gather.AddEmoji together with the text field and 1000.
                        Function_Gather.AddEmoji(context,EmojiArr[position],et_input_msg,1000);
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ReadEmoji(holder.getImage_Emoji(),position);
            }

            @Override
            public int getItemCount() {
                return EmojiArr.length;
            }

            //    Emoji表情读取
            public void ReadEmoji(ImageView image_emoji, int table_count) {
                try {
                    // The name is resolved by reflection: getDeclaredField finds the static int
                    // field of R.drawable, get(null) reads it as a static, and the value goes
                    // through a string back to an int resource id. An unknown name throws, which
                    // is caught and printed, and the holder keeps whatever image it last showed.
                    Field f = R.drawable.class.getDeclaredField(EmojiArr[table_count]);
                    image_emoji.setImageResource(Integer.parseInt(f.get(null).toString()));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    // 多媒体选择器
    public class Adapter_Media extends RecyclerView.Adapter<Adapter_Media.ViewHolder> {
    private String[] Media={"相册","拍摄","位置","红包","转账","名片","戳一戳"};
    private Context context;
    public Adapter_Media(Context context) {
        // When isAudit() returns true, only the first three labels are offered, so getItemCount
        // returns 3.
        if(MyAppliction.serVer_ini_data.isAudit()) //审核版本
            this.Media=new String[]{"相册","拍摄","位置"};
        this.context = context;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        View fruitView;
        ImageView imageView;
        TextView textView;
        public ViewHolder(@NonNull View  fruitView) {
            super(fruitView);
            this.fruitView=fruitView;
            imageView = (ImageView) fruitView.findViewById(R.id.img_view);
            textView  = (TextView)fruitView.findViewById(R.id.text_view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_media, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.fruitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The listener receives the label string, not the position.
                input_listener.select_media(Media[position]);
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull Adapter_Media.ViewHolder holder, int position) {
        holder.textView.setText(Media[position]);
        // A label with no matching case keeps the previous image of a recycled holder.
        switch(Media[position]) {
            case "相册":
                holder.imageView.setImageResource(R.drawable.select_xc);
                break;
            case "拍摄":
                holder.imageView.setImageResource(R.drawable.select_ps);
                break;
            case "位置":
                holder.imageView.setImageResource(R.drawable.select_wz);
                break;
            case "红包" :
                holder.imageView.setImageResource(R.drawable.select_hb);
                break;
            case "转账" :
                holder.imageView.setImageResource(R.drawable.select_zz);
                break;
            case "名片" :
                holder.imageView.setImageResource(R.drawable.select_mp);
                break;
            case "戳一戳" :
                holder.imageView.setImageResource(R.drawable.select_cyc);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return Media.length;
    }

    }


    // 接口
    public interface Input_Listener {

        //    点击发送文字
        void send_text(String text_string);

        //    选择媒体文件
        void select_media(String media_type); //媒体类型

        //    开始录音
        void start_record();

        //    结束录音
        void stop_record(boolean send);
    }
}
