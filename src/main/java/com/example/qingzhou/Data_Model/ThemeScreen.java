/*
 * The filter a post list asks the server with: the user whose posts are shown (user mode), the
 * location and chosen city (default "全国"), the post channel, the industry and a search keyword.
 * An empty string means no filter; Lombok adds the accessors.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class ThemeScreen {
    private UserMessage userMessage = new UserMessage();   // 查看的用户
    private Location_Msg location_msg = new Location_Msg(); // 位置和选择的城市
    private String form = "";      // 帖子发布的渠道
    private String industry = "";  // 筛选的行业
    private String seek = "";      // 搜索关键字
}
