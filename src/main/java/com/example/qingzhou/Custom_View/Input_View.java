/*
 * A comment input bar that pairs a text field with a 7-column emoji panel, which takes the place
 * of the soft keyboard. A global-layout listener measures the keyboard and sizes the panel to
 * match it. The shared showEmoji flag decides whether a closing keyboard also hides the panel. The
 * toggle button switches between keyboard and panel, and the delete button sends a backspace into
 * the field. The publish button is shown only while the field has text; it passes the text to
 * call_back and resets the bar.
 */
package com.example.qingzhou.Custom_View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;
import com.example.qingzhou.Tool.Function_Gather;

public class Input_View extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the publish action; while it is null the publish button does nothing.
     */
    public Call_Back call_back;

    private View view;
    private Context context;
    public EditText et_message;                             //评论信息
    private Button bt_delete_emoji;                         //删除表情
    private ImageView bt_cut_Emoji;                         //转换
    private Button bt_Issue;                                //发布信息
    private RelativeLayout ll_Emoji;                        //软键盘的布局
    private RecyclerView recyc_Emoji;                       //表情布局
    /**
     * Gap left at the bottom of the window while the keyboard is closed. The layout listener
     * records it and subtracts it from the measured keyboard height, so the panel covers only the
     * keyboard itself.
     */
    private int bottom_hight = 0;                           //键盘弹出高度
    /**
     * True while the emoji panel stands in for the keyboard. CutEmoji flips it, a tap on the field
     * and publishing clear it, and the layout listener reads it to keep the panel up when the
     * keyboard closes.
     */
    public boolean showEmoji = false;                       //是否切换变为emoji表情状态

    public Input_View(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context and calls initView, so the child views and
     * listeners exist only when the view is built with attributes, as when inflated from XML.
     */
    public Input_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public Input_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        //加载视图
        view = LayoutInflater.from(context).inflate(R.layout.custom_input_view, this);
        //初始化控件
        ll_Emoji = (RelativeLayout) findViewById(R.id.ll_Emoji);
        bt_delete_emoji = (Button) findViewById(R.id.bt_delete_emoji);
        bt_delete_emoji.setOnClickListener(this);
        bt_cut_Emoji = (ImageView) findViewById(R.id.bt_cut_Emoji);
        bt_cut_Emoji.setOnClickListener(this);
        bt_Issue = (Button) findViewById(R.id.bt_Issue);
        bt_Issue.setOnClickListener(this);
        et_message = (EditText) findViewById(R.id.et_message);
        et_message.setOnClickListener(this);
        recyc_Emoji = (RecyclerView) findViewById(R.id.recyc_Emoji);
        //网格布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
        recyc_Emoji.setLayoutManager(layoutManager);
        final Adapter_Emoji emoji = new Adapter_Emoji(context);
        recyc_Emoji.setAdapter(emoji);
        //键盘弹起监听事件
        final RelativeLayout layout_root = (RelativeLayout) findViewById(R.id.layout_root);
        // Runs on every layout pass of the window, including those caused by the keyboard opening
        // or closing and the visible frame changing size.
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //应用可以显示的区域。此处包括应用占用的区域，包括标题栏不包括状态栏
                Rect r = new Rect();
                layout_root.getWindowVisibleDisplayFrame(r);
                //layout_root布局最底部起始坐标
                int screenHeight = layout_root.getRootView().getHeight();
                //软键盘高度=布局最底部高度-上面处理后知道的底部位置坐标
                final int keyboardHeight = screenHeight - r.bottom;
                // Anything above 15% of the root height counts as an open keyboard. For a root
                // 2000 high the limit is 300, so 800 counts as open and 120 as closed.
                if (keyboardHeight > screenHeight * 0.15) { // 说明是软键盘弹出
                    //键盘框的高度=软键盘高度-键盘弹出下高度
                    Log.d("获取焦点", "软键盘弹出 - " + keyboardHeight + " - " + showEmoji);
                    // With 800 and a recorded gap of 120 the panel becomes 680 high, filling the
                    // space the keyboard takes.
                    int height = keyboardHeight - bottom_hight;
                    ll_Emoji.getLayoutParams().height = height;
                    ll_Emoji.setVisibility(VISIBLE);
                } else {//说明是软件盘隐藏
                    Log.d("获取焦点", "软键盘关闭 - " + keyboardHeight + " - " + showEmoji);
                    // While the panel replaces the keyboard, the closing keyboard must leave the
                    // panel visible and must not overwrite the recorded gap.
                    if (!showEmoji) {
                        bottom_hight = keyboardHeight;
                        ll_Emoji.setVisibility(GONE);
                    }
                }
            }
        });
        //对输入框的输入进行监听
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the publish button only for non-empty text. Clearing the field after
                // publishing hides it again through this callback.
                if (!TextUtils.isEmpty(s)) {
                    bt_Issue.setVisibility(VISIBLE);
                } else {
                    bt_Issue.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_message:       //键盘切换
                // Tapping the field brings up the keyboard, so the panel is hidden and the bar is
                // back in keyboard mode.
                ll_Emoji.setVisibility(GONE);
                showEmoji = false;
                bt_cut_Emoji.setImageResource(R.drawable.bt_emoji);
                break;
            case R.id.bt_delete_emoji:  //按钮删除表情
                // A synthetic key down/up pair makes the field handle a backspace as if it were
                // typed, deleting what that key would delete at the cursor.
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                et_message.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                et_message.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);
                break;
            case R.id.bt_cut_Emoji:     //切换表情
                CutEmoji();
                break;
            case R.id.bt_Issue:         //发布信息
                if (call_back != null) {
                    String text = et_message.getText().toString();
                    // Empty text shows a toast and returns before the keyboard is hidden or the
                    // callback is called.
                    if (text.length() == 0) {
                        Function_Gather.Toast(context, "评论内容不能为空");
                        return;
                    }
                    // The cast requires the context to be an Activity.
                    hideInput((Activity) context);
                    // The callback receives code 1 and the text. The bar is then reset to keyboard
                    // mode; emptying the field also hides the publish button.
                    call_back.onSuccess(1, text);
                    ll_Emoji.setVisibility(GONE);
                    showEmoji = false;
                    bt_cut_Emoji.setImageResource(R.drawable.bt_emoji);
                    et_message.setText("");
                }
                break;
        }
    }

    //点击切换表情事件
    public void CutEmoji() {
        // Panel to keyboard: restore the emoji icon, focus the field, show the keyboard, then hide
        // the panel.
        if (showEmoji) {
            bt_cut_Emoji.setImageResource(R.drawable.bt_emoji);
            showInput(et_message);
            ll_Emoji.setVisibility(GONE);
        } else {
            // Keyboard to panel: the panel keeps the height last set by the layout listener. The
            // flag is flipped below before the next layout pass, so the listener sees showEmoji as
            // true when the keyboard closes and leaves the panel visible.
            bt_cut_Emoji.setImageResource(R.drawable.bt_emoji_key);
            hideInput((Activity) context);
            hintEmoji();
        }
        showEmoji = !showEmoji;
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    protected void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet; in that case
        // nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            // 输入法隐藏
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     *
     * @param et_message
     */
    public void showInput(EditText et_message) {
        // Focus comes first because the input method shows the keyboard for the focused view.
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        et_message.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_message, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏表情框
     */
    public void hintEmoji() {

    }

    /**
     * 表情的适配器
     */
    public class Adapter_Emoji extends RecyclerView.Adapter {
        private Context context;
        private String[] EmojiArr;               //表情集合
        /**
         * Side length in pixels that the view holder applies to every emoji image.
         */
        private int ImageWidth = 0;

        public Adapter_Emoji(Context context) {
            this.context = context;
            ImageWidth = 90;
            // Drawable resource names emoji_1 to emoji_99, resolved by reflection in ReadEmoji.
            // Their order here is their order in the grid.
            EmojiArr = "emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_6,emoji_7,emoji_8,emoji_9,emoji_10,emoji_11,emoji_12,emoji_13,emoji_14,emoji_15,emoji_16,emoji_17,emoji_18,emoji_19,emoji_20,emoji_21,emoji_22,emoji_23,emoji_24,emoji_25,emoji_26,emoji_27,emoji_28,emoji_29,emoji_30,emoji_31,emoji_32,emoji_33,emoji_34,emoji_35,emoji_36,emoji_37,emoji_38,emoji_39,emoji_40,emoji_41,emoji_42,emoji_43,emoji_44,emoji_45,emoji_46,emoji_47,emoji_48,emoji_49,emoji_50,emoji_51,emoji_52,emoji_53,emoji_54,emoji_55,emoji_56,emoji_57,emoji_58,emoji_59,emoji_60,emoji_61,emoji_62,emoji_63,emoji_64,emoji_65,emoji_66,emoji_67,emoji_68,emoji_69,emoji_70,emoji_71,emoji_72,emoji_73,emoji_74,emoji_75,emoji_76,emoji_77,emoji_78,emoji_79,emoji_80,emoji_81,emoji_82,emoji_83,emoji_84,emoji_85,emoji_86,emoji_87,emoji_88,emoji_89,emoji_90,emoji_91,emoji_92,emoji_93,emoji_94,emoji_95,emoji_96,emoji_97,emoji_98,emoji_99".split(",");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emoji, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.fruitView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at creation, because
                    // holders are recycled for other positions.
                    int position = holder.getAdapterPosition();
                    Function_Gather.AddEmoji(context, EmojiArr[position], et_message);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            //显示表情图片
            ImageView image_Emoji = viewHolder.getImage_Emoji();
            ReadEmoji(image_Emoji, position);
        }

        @Override
        public int getItemCount() {
            return EmojiArr.length;
        }

        public void ReadEmoji(ImageView iv, int position) {
            try {
                // Finds the static field of R.drawable with this name and reads its int id;
                // get(null) works because the field is static. If no such field exists, the
                // exception is printed and the image keeps what it showed before.
                int ResId = Integer.parseInt(R.drawable.class.getDeclaredField(EmojiArr[position]).get(null).toString());
                iv.setImageResource(ResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View fruitView;
            ImageView Image_Emoji;

            public ViewHolder(View fruitView) {
                super(fruitView);
                this.fruitView = fruitView;
                Image_Emoji = (ImageView) fruitView.findViewById(R.id.Image_Emoji);
                // Forces each cell image into an ImageWidth by ImageWidth square.
                Image_Emoji.getLayoutParams().width = ImageWidth;
                Image_Emoji.getLayoutParams().height = ImageWidth;
            }

            public View getFruitView() {
                return fruitView;
            }

            public ImageView getImage_Emoji() {
                return Image_Emoji;
            }
        }
    }
}
