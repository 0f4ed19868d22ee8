/*
 * The envelope of every server reply: a status code, a message and the payload; Lombok adds the
 * accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class ServerData {
    private int code;        // 状态码, 200 = 成功
    private String message;  // 提示信息
    private Object data;     // 返回数据
}
