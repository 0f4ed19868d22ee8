/*
 * Shows a consent prompt whose text holds two tappable links, plus agree and decline buttons. Each
 * link opens Activity_WEB with a title and an address read from MyAppliction.serVer_ini_data.
 * Building from XML inflates custom_privacy into this layout, wires both buttons to this class and
 * builds the linked text. A tap on either button reports to call_back and hides the view; agreeing
 * first stores "isOne" = "OK" through AppData.SaveData. call_back must be assigned before either
 * button can be pressed.
 */
package com.example.qingzhou.Custom_View;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qingzhou.Activity.Activity_WEB;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.AppData;

public class Privacy_View extends LinearLayout implements View.OnClickListener {
    private View view;
    private Context context;
    private TextView tv_Privacy;
    private Button bt_Privacy_NO;
    private Button bt_Privacy_YES;
    public Privacy_View.Callback call_back;
    public Privacy_View(Context context) {
        super(context);
    }

    /**
     * Only this constructor keeps the context and builds the children; the other two leave
     * context, tv_Privacy and both buttons unset.
     */
    public Privacy_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        InitView();
    }

    public Privacy_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void InitView() {
        // With this as root, the inflated layout is attached here and the call returns this, so
        // view is the component itself.
        view = LayoutInflater.from(context).inflate(R.layout.custom_privacy, this);
        tv_Privacy = view.findViewById(R.id.tv_Privacy);
        bt_Privacy_NO = view.findViewById(R.id.bt_Privacy_NO);
        bt_Privacy_YES = view.findViewById(R.id.bt_Privacy_YES);
        bt_Privacy_YES.setOnClickListener(this);
        bt_Privacy_NO.setOnClickListener(this);
        SetTextContent();
    }

    public void SetTextContent() {
        // The span offsets below count characters of this string after spaces are removed, so any
        // edit to the text means recomputing them.
        String info = "在您使用轻舟前，请您认真阅读并了解《用户协议》和《隐私政策》。点击同意即表示您已阅读并同意全部条款。".replace(" ","");
        tv_Privacy.setText(info);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(info);
        //设置超链接
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, Activity_WEB.class);
                intent.putExtra("Title", "用户协议");
                intent.putExtra("WebSit", MyAppliction.serVer_ini_data.getUser_deal_uri());
                context.startActivity(intent);

            }
        };
        // Indexes 18 to 22 (end exclusive) cover the four characters inside the first pair of
        // title brackets, which sit at 17 and 22.
        spannableString.setSpan(clickableSpan1, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, Activity_WEB.class);
                intent.putExtra("Title", "隐私政策");
                intent.putExtra("WebSit", MyAppliction.serVer_ini_data.getPrivacy_uri());
                context.startActivity(intent);
            }
        };
        // Indexes 25 to 29 cover the four characters of the second title, between the brackets at
        // 24 and 29.
        spannableString.setSpan(clickableSpan2, 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick.
        tv_Privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_Privacy.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Privacy_YES:
                // The flag is saved before agree() runs, so code reached from the callback already
                // sees it.
                AppData.SaveData(context, "isOne", "OK");
                call_back.agree();
                // INVISIBLE hides the component but keeps its space in the parent layout.
                view.setVisibility(INVISIBLE);
                break;
            case R.id.bt_Privacy_NO:
                // Declining stores nothing, so the saved flag stays as it was.
                call_back.no_agree();
                view.setVisibility(INVISIBLE);
                break;
        }
    }

    public interface Callback {
        void agree();

        void no_agree();
    }
}
