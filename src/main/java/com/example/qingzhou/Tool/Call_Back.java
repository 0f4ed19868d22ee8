/*
 * Abstract callback that reports a status code and an untyped result object.
 */
package com.example.qingzhou.Tool;

public abstract class Call_Back {
    /**
     * 函数型-接口回调
     * @param code 状态
     * @param data 数据
     */
    public abstract void onSuccess(int code,Object data);
}
