/*
 * Stand-in for the backend's database: the in-memory state of the backend replacement server
 * (accounts, SMS codes, posts with likes and comments, reports, orders, notices, blacklists and
 * daily statistics). All access goes through BackendServer's lock; the fields are public so tests
 * can read or adjust them.
 */
package backend;

import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    public static final String DEFAULT_HEAD = "QingZhou/UserHead/default_head.png";

    public static final class User {
        public int id;
        public String loginId = "";      // phone number, or WeChat openid
        public String phone = "";
        public String name = "";
        public String age = "";
        public String qianming = "";
        public String occupation = "";
        public String headUri = DEFAULT_HEAD;
        public int gold;
        public int integral;
        public int vipLv;
        public long finishTime;          // VIP end, seconds
        public String jibie = "0";       // "10" = admin
        public String socket = "";       // API token
        public String loginToken = "";   // last RandomPassword, accepted as Password on auto-login
        public boolean banned;           // account banned
        public boolean jobBanned;        // may not publish job-seeking posts
        public final Set<Integer> blocked = new HashSet<>();
        public final Set<String> boughtPhones = new HashSet<>();
        public final List<Notice> informs = new ArrayList<>();
        public final List<Notice> payNotices = new ArrayList<>();
        public String announced = "";    // ID of the announcement last pushed to the user
        public long createdAt;

        public boolean isVip() { return vipLv > 0 && finishTime > System.currentTimeMillis() / 1000; }
        public boolean isAdmin() { return "10".equals(jibie); }
    }

    public static final class Post {
        public String themeId;
        public int userId;
        public JSONObject data;          // the Theme_Msg fields as sent, lower-camel keys
        public long titmeC;              // list order time, ms
        public int audit;                // 0 published, 3 withdrawn by owner, 5 withdrawn by admin
        public long stickEnd;            // ms; stuck while in the future
        public boolean closeComment;
        public String handleMsg = "";
        public final Set<Integer> likes = new HashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        public final Set<Integer> reporters = new HashSet<>();
        public int calls;

        public boolean stuck(long now) { return audit == 0 && stickEnd > now; }
        public boolean published() { return audit == 0; }
    }

    public static final class Comment {
        public int id;
        public int userId;
        public String name = "";
        public String headUri = "";
        public String content = "";
        public long time;
        public int aitUserId;
        public String aitUserName = "";
    }

    public static final class Report {
        public String themeId;
        public int userId;
        public String reasons;
        public long time;
    }

    public static final class Order {
        public String outTradeNo;
        public int userId;
        public BigDecimal money;
        public boolean vip;
        public int gold;                 // gold credited for a top-up
        public int days;                 // VIP days for a VIP order
        public int payWay;               // 0 WeChat, 1 Alipay
        public boolean paid;
        public long createdAt;
        public long paidAt;
    }

    public static final class Notice {
        public String id;
        public String title = "";
        public String content = "";
        public long time;
        public String themeId = "";
    }

    public static final class Day {
        public int registered;
        public final Set<Integer> loggedIn = new HashSet<>();
        public int themes;
        public int visits;
        public int guestVisits;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> usersByLogin = new HashMap<>();
    public final Map<String, User> usersBySocket = new HashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code
    public final Map<String, Long> smsTimes = new HashMap<>();       // phone -> time issued
    public final Set<String> openids = new HashSet<>();
    public final Set<String> phoneBlack = new HashSet<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<LocalDate, Day> days = new HashMap<>();
    public int nextUserId = 10001;
    public int nextCommentId = 1;
    public int nextNoticeId = 1;
    public int nextOrder = 1;

    public static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public Day day(long ms) {
        return days.computeIfAbsent(date(ms), k -> new Day());
    }

    public User user(int id) { return users.get(id); }

    public User createUser(String loginId, String phone, String name) {
        User u = new User();
        u.id = nextUserId++;
        u.loginId = loginId;
        u.phone = phone;
        u.name = name;
        u.createdAt = System.currentTimeMillis();
        u.socket = Routes.randomToken(24);
        users.put(u.id, u);
        usersByLogin.put(loginId, u);
        usersBySocket.put(u.socket, u);
        day(u.createdAt).registered++;
        return u;
    }

    /** The user with this id whose token is socket, or null. */
    public User auth(int id, String socket) {
        User u = socket == null ? null : usersBySocket.get(socket);
        return u != null && (id <= 0 || u.id == id) ? u : null;
    }

    public Notice notice(String title, String content, String themeId) {
        Notice n = new Notice();
        n.id = "" + nextNoticeId++;
        n.title = title;
        n.content = content;
        n.time = System.currentTimeMillis();
        n.themeId = themeId == null ? "" : themeId;
        return n;
    }
}
