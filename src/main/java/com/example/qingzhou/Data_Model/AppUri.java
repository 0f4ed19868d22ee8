/*
 * Builds the full HTTP address of every server endpoint the app calls by joining ROOT, a port
 * number taken from MyAppliction.serVer_ini_data and a fixed path. All of these fields except ROOT
 * and wx_login stay null until init_ask_port runs, so it must be called after serVer_ini_data is
 * loaded and before any request reads a URL. Calling it again rebuilds every address from the
 * current port.
 */
package com.example.qingzhou.Data_Model;

import android.util.Log;

import com.example.qingzhou.Activity.MyAppliction;

import lombok.Data;

@Data
public class AppUri {

    public String ROOT="http://www.appserver.example:";

    public String get_server_data;

    public String get_user_data;
    public String getUserHomeData;
    public String issue_notice;
    public String record_phone_msg;
    public String getnote;
    public String login;
    /**
     * Unlike the other endpoint fields, wx_login starts as an empty string, so reading it before
     * init_ask_port gives "" rather than null.
     */
    public String wx_login="";
    public String get_ass_user;
    public String up_user_data;
    public String get_user_gold;
    public String gold_top_up;
    public String pay_OK;
    public String vx_Share;
    public String borher_time;
    public String server_borher;
    public String gold_Transfer;
    public String boloklist;
    public String user_handle;
    public String get_boloklist;
    public String gettheme;
    public String GetReportMsg;
    public String HandleReportMsg;
    public String get_ass_ThemeMsg;
    public String get_ass_user_theme;
    public String LookPhone;
    public String praise;
    public String comment;
    public String report;
    public String BehaviorMsg;
    public String issueComment;
    public String getComment;
    public String close_comment;
    public String deleteComment;
    public String stick;
    public String themeHandle;
    public String real;
    public String Signature;
    public String issue_noe;
    public String issue_server;
    public String getNotice;
    public String getinform;
    public String get_pay_msg;
    //记录通话
    public String user_call;
    //拉取审核贴子
    public String get_theme_audit;
    public String delete_audit_theme;
    public String pass_audit_theme;
    public String phone_black;


    /**
     * 端口初始化,总体管理端口初始化
     */
    public void init_ask_port(){

        // Reading serVer_ini_data here throws a NullPointerException if it has not been set, so
        // init_ask_port cannot run before the server settings exist.
        Log.d("初始化接口地址",""+ MyAppliction.serVer_ini_data.getPort());
        // The port is read once into a local, so every URL built below uses the same port even if
        // the settings object changes during the call.
        int portNum=MyAppliction.serVer_ini_data.getPort();
        // Each address is ROOT, the port, then a path; the paths fall under the admini, user,
        // Theme, real, notice, big_data and weixin groups.
        get_server_data=ROOT+portNum+"/qingzhou/admini/server_data";
        get_user_data=ROOT+portNum+"/qingzhou/admini/get_user_data";
        getUserHomeData=ROOT+portNum+"/qingzhou/admini/getUserHomeData";
        issue_notice=ROOT+portNum+"/qingzhou/admini/issue_notice";
        record_phone_msg=ROOT+portNum+"/qingzhou/user/record_phone_msg";
        getnote=ROOT+portNum+"/qingzhou/user/getnote";
        login=ROOT+portNum+"/qingzhou/user/login";
        wx_login=ROOT+portNum+"/qingzhou/user/wx_login";
        get_ass_user=ROOT+portNum+"/qingzhou/user/get_ass_user";
        up_user_data=ROOT+portNum+"/qingzhou/user/up_user_data";
        get_user_gold=ROOT+portNum+"/qingzhou/user/get_user_gold";
        gold_top_up=ROOT+portNum+"/qingzhou/user/gold_top_up";
        pay_OK=ROOT+portNum+"/qingzhou/user/pay_OK";
        vx_Share=ROOT+portNum+"/qingzhou/user/vx_Share";
        borher_time=ROOT+portNum+"/qingzhou/user/borher_time";
        server_borher=ROOT+portNum+"/qingzhou/user/server_borher";
        gold_Transfer=ROOT+portNum+"/qingzhou/user/gold_Transfer";
        boloklist=ROOT+portNum+"/qingzhou/user/boloklist";
        user_handle=ROOT+portNum+"/qingzhou/admini/user_handle";
        get_boloklist=ROOT+portNum+"/qingzhou/user/get_boloklist";
        gettheme=ROOT+portNum+"/qingzhou/Theme/getTheme";
        GetReportMsg=ROOT+portNum+"/qingzhou/Theme/GetReportMsg";
        HandleReportMsg=ROOT+portNum+"/qingzhou/Theme/HandleReportMsg";
        get_ass_ThemeMsg=ROOT+portNum+"/qingzhou/Theme/get_ass_ThemeMsg";
        get_ass_user_theme=ROOT+portNum+"/qingzhou/Theme/get_ass_user_theme";
        LookPhone=ROOT+portNum+"/qingzhou/Theme/LookPhone";
        praise=ROOT+portNum+"/qingzhou/Theme/praise";
        comment=ROOT+portNum+"/qingzhou/Theme/comment";
        report=ROOT+portNum+"/qingzhou/Theme/report";
        BehaviorMsg=ROOT+portNum+"/qingzhou/Theme/BehaviorMsg";
        issueComment=ROOT+portNum+"/qingzhou/Theme/issueComment";
        getComment=ROOT+portNum+"/qingzhou/Theme/getComment";
        close_comment=ROOT+portNum+"/qingzhou/Theme/close_comment";
        deleteComment=ROOT+portNum+"/qingzhou/Theme/deleteComment";
        stick=ROOT+portNum+"/qingzhou/Theme/stick";
        themeHandle=ROOT+portNum+"/qingzhou/Theme/themeHandle";
        real=ROOT+portNum+"/qingzhou/real/getreal";
        Signature=ROOT+portNum+"/qingzhou/Theme/Signature";
        issue_noe=ROOT+portNum+"/qingzhou/Theme/issue_noe";
        issue_server=ROOT+portNum+"/qingzhou/Theme/issue_server";
        getNotice=ROOT+portNum+"/qingzhou/notice/getNotice";
        getinform=ROOT+portNum+"/qingzhou/notice/getinform";
        get_pay_msg=ROOT+portNum+"/qingzhou/notice/get_pay_msg";
        // The path ends in user_call_p, which differs from the field name user_call.
        user_call=ROOT+portNum+"/qingzhou/big_data/user_call_p";
        // These last four endpoints use the /weixin/ask_data prefix instead of /qingzhou.
        get_theme_audit=ROOT+portNum+"/weixin/ask_data/get_arr_audit_theme";
        delete_audit_theme=ROOT+portNum+"/weixin/ask_data/delete_audit_theme";
        pass_audit_theme=ROOT+portNum+"/weixin/ask_data/pass_audit_theme";
        phone_black=ROOT+portNum+"/weixin/ask_data/phone_black";
    }

}
