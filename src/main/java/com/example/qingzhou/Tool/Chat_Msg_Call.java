/*
 * Callback contract for reacting to a long press on a chat message view.
 */
package com.example.qingzhou.Tool;

import android.view.View;

import com.example.qingzhou.Data_Model.MqMessage;

public interface Chat_Msg_Call {
    void long_click(View view, MqMessage msg);
}
