/*
 * A non-cancelable DialogFragment that shows update progress as a circle and a percentage, with a
 * cancel text that sets cancel_up and dismisses. The caller feeds set_prosser values from 0 to 100
 * and can check cancel_up to tell a user cancel apart from its own dismissal.
 */
package com.example.qingzhou.Window;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.qingzhou.Custom_View.CircleProgressView;
import com.example.qingzhou.R;
import com.example.qingzhou.Tool.Call_Back;

public class Updata_Wind extends DialogFragment {


    public Call_Back call_back;
    private CircleProgressView prosser;
    private TextView tv_prosser,tv_cancel;
    private View view ;

    /**
     * Only the cancel text sets this, and nothing in this class resets it.
     */
    public boolean cancel_up = false;//是否由用户取消的更新
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wind_updata,container,false);
    prosser = view.findViewById(R.id.prosser);
    tv_prosser = view.findViewById(R.id.tv_prosser);
    tv_cancel = view.findViewById(R.id.tv_cancel);



tv_cancel.setOnClickListener(new View.OnClickListener() {
    @Override
        public void onClick(View v) {
            cancel_up = true;
            Updata_Wind.this.dismiss();
        }
    });


        // Back presses and outside taps cannot close it, so only tv_cancel or the caller can
        // dismiss it.
        this.setCancelable(false);


        return view;
    }



    /**
     * For example, 50 sets the circle to 180 of 360 and the text to "50%"; it only works after
     * onCreateView has assigned the views.
     */
    public void set_prosser(int value){
//            进度条满格为360，将0-100换算到360
        prosser.setCurrent((int) (value * 3.6));
        tv_prosser.setText(value+"%");
    }
}
