/*
 * The server's settings (the SaveJson block of get_server_data), parsed with fastjson2 and kept in
 * MyAppliction.serVer_ini_data; Lombok adds the accessors. A fresh object points at the backend's
 * port and has new_Versions 0, which tells AppData to read the stored copy.
 */
package com.example.qingzhou.Data_Model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SerVer_Ini_Data {
    private int port = 18080;                 // 接口端口
    private boolean audit = false;            // 审核模式
    private boolean open_SX = false;          // 是否开放私信
    private boolean open_wx_login = false;    // 是否开放微信登录
    private boolean close_invite = false;     // 是否关闭邀请功能

    private String WX_APP_ID = "";            // 微信APP_ID
    private String saveSite = "";             // 媒体文件地址前缀
    private String fail_img = "";             // 加载失败时的图片

    private int new_Versions = 0;             // 最新版本号
    private String versionsMessage = "";      // 更新说明
    private String new_apk_name = "";         // 新版本安装包文件名
    private String cos_apk_path = "";         // 安装包所在的COS目录
    private String cos_region = "";           // COS地域
    private String cos_bucket = "";           // COS存储桶

    private WX_Share wx_Share = new WX_Share();                        // 微信分享
    private List<Gold_up_msg> gold_up_msg = new ArrayList<>();         // 充值选项
    private VIP_Sele vip_sele = new VIP_Sele();                        // 会员选项

    private List<Function_Sele> need_form_select = new ArrayList<>();  // 发布类型选项
    private List<Function_Sele> mineItem_OK = new ArrayList<>();       // 我的页面(已登录)
    private List<Function_Sele> mineItem_NO = new ArrayList<>();       // 我的页面(未登录)
    private List<Function_Sele> mineItem_Audit = new ArrayList<>();    // 我的页面(审核模式)
    private List<Function_Sele> aboutUS = new ArrayList<>();           // 关于我们
    private List<Function_Sele> else_Set = new ArrayList<>();          // 其他设置
    private List<Function_Sele> set_Admini = new ArrayList<>();        // 管理员选项

    private Service_Msg service_msg = new Service_Msg();               // 客服

    private String[] he_search = new String[0];   // 热门搜索
    private String[] report = new String[0];      // 举报原因
    private String[] msg_Career = new String[0];  // 职业选项

    private String csj_ad_id = "";            // 激励视频广告位
    private String topupHint = "";            // 充值页提示
    private String issue_video_uri = "";      // 发布教程视频
    private String stickHint = "";            // 置顶提示, <收费标准> 换成 stickGold
    private int stickGold = 0;                // 置顶每单位的金币
    private String user_deal_uri = "";        // 用户协议
    private String privacy_uri = "";          // 隐私政策
    private String contact_uri = "";          // 联系我们

    private RabbitMQ_Ini_Msg rabbitMQ_ini_msg = new RabbitMQ_Ini_Msg(); // 消息服务器
}
