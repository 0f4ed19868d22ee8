/*
 * Stand-in for the backend's API handlers: one method per endpoint the app calls (paths from
 * AppUri.init_ask_port), plus POST /pay/notify, the payment provider's notification that credits
 * an order. Each takes the request JSON and returns the {code, message, data} reply; codes the app
 * branches on: 200 success, -1 failure with a message, -2 LookPhone without gold and VIP, 10 top-up
 * prompt (stick with too little gold). Called under BackendServer's lock.
 */
package backend;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers each API path with a {code, message, data} reply built from in-memory State, the loaded
 * settings and the announcement array. dispatch picks a handler by exact path. Most handlers read
 * the request through str and intOf, check the caller with state.auth or state.user, change State,
 * and reply through ok or fail. Notices are stored on the user and also handed to Broker.push.
 * reset swaps in fresh State and settings, and the callers in BackendServer hold the Routes
 * instance's monitor around every call.
 */
final class Routes {

    /**
     * One generator serves SMS codes and randomToken, which supplies the WeChat nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Posts and comments come 10 per page and notices 20 per page; the request gives the start
     * offset, not a page number.
     */
    private static final int PAGE = 10;
    private static final int NOTICE_PAGE = 20;
    /**
     * 5 * 60 * 1000 = 300000 ms, the window in which login accepts a code sent by getNote.
     */
    private static final long SMS_VALID_MS = 5 * 60 * 1000L;
    /**
     * getTheme lists only this form when no MessageForm is given, issueServer never charges it for
     * sticking, and assUserTheme splits a user's posts on it.
     */
    private static final String COMMUNITY = "社区";
    /**
     * Posts of this form are refused to jobBanned users, and real labels their pay row as the
     * expected salary.
     */
    private static final String JOB_FORM = "人才自荐";
    /** The broker the chat uses: the local RabbitMQ server. */
    private static final JSONObject RABBIT_MQ = JSONObject.of("rabbit_send_ask", "qingzhou", "rabbitMQ_site", "localhost",
            "rabbitMQ_port", 5672, "rabbit_user_name", "guest", "rabbit_MQ_password", "guest");

    /** Keys fastjson2 writes for Theme_Msg (its getter names); incoming keys are mapped onto them. */
    private static final Set<String> THEME_KEYS = new HashSet<>(Arrays.asList(
            "audit", "behavior", "city", "close_comment", "commentCount", "content", "description", "district",
            "email", "endTimeC", "endTitmeC", "firmID", "firmIntro", "firmName", "form", "goldCount", "handleMsg",
            "head_uri", "imageCount", "img_uri", "industry", "isLocation", "isPraise", "isVideo", "lat", "linkman",
            "location", "locationName", "lon", "messageForm", "mobile", "pay", "phone", "praiseCount", "province",
            "publicity", "sele_Media", "stick", "stick_hint", "taoLable", "themeID", "title", "titme", "titmeC",
            "userID", "userName", "user_neat_Name", "verify", "videoCoverPath", "videoPath", "video_hight",
            "video_width", "vip_lv", "web"));

    /**
     * Package-visible because BackendServer reads state and settings directly; reset replaces all
     * three.
     */
    State state;
    JSONObject settings;
    JSONArray announcements;

    Routes(JSONObject settings, JSONArray announcements) {
        // Going through reset means Broker.forget also runs at construction.
        reset(settings, announcements);
    }

    /** Keeps a system (4) or payment (5) notice for the user and pushes it to the user's app. */
    private void notice(State.User u, int chatType, State.Notice n) {
        (chatType == 5 ? u.payNotices : u.informs).add(n);
        Broker.push(RABBIT_MQ, u.id, chatType, n);
    }

    /** Pushes the newest announcement (chatType 3) to the user's app, once per announcement. */
    private void announce(State.User u) {
        // Picks the announcement with the largest TitmeC; on a tie the earlier one in the array
        // wins; an empty array returns without pushing.
        JSONObject newest = null;
        for (Object o : announcements) {
            JSONObject a = (JSONObject) o;
            if (newest == null || a.getLongValue("TitmeC") > newest.getLongValue("TitmeC")) newest = a;
        }
        // u.announced holds the last pushed ID, so repeated logins push again only after a newer
        // announcement appears.
        if (newest == null || newest.getString("ID").equals(u.announced)) return;
        State.Notice n = new State.Notice();
        n.id = newest.getString("ID");
        n.title = newest.getString("Title");
        n.content = newest.getString("Content");
        n.time = newest.getLongValue("TitmeC");
        u.announced = n.id;
        Broker.push(RABBIT_MQ, u.id, 3, n);
    }

    void reset(JSONObject settings, JSONArray announcements) {
        // Queues are deleted before the State is replaced, so queues for users of the old state do
        // not outlive them.
        Broker.forget();
        this.state = new State();
        this.settings = settings;
        this.announcements = announcements;
    }

    JSONObject dispatch(String path, JSONObject r) {
        // Unknown paths return null, which BackendServer turns into a 404 instead of a JSON reply.
        switch (path) {
            case "/qingzhou/admini/server_data": return serverData(r);
            case "/qingzhou/admini/get_user_data": return userData(r);
            case "/qingzhou/admini/user_handle": return userHandle(r);
            case "/qingzhou/user/getnote": return getNote(r);
            case "/qingzhou/user/login": return login(r);
            case "/qingzhou/user/wx_login": return wxLogin(r);
            case "/qingzhou/user/get_ass_user": return assUser(r);
            case "/qingzhou/user/up_user_data": return upUserData(r);
            case "/qingzhou/user/get_user_gold": return userGold(r);
            case "/qingzhou/user/gold_top_up": return goldTopUp(r);
            case "/qingzhou/user/boloklist": return blockList(r);
            case "/qingzhou/Theme/getTheme": return getTheme(r);
            case "/qingzhou/Theme/get_ass_ThemeMsg": return assThemeMsg(r);
            case "/qingzhou/Theme/get_ass_user_theme": return assUserTheme(r);
            case "/qingzhou/Theme/LookPhone": return lookPhone(r);
            case "/qingzhou/Theme/praise": return praise(r);
            case "/qingzhou/Theme/report": return report(r);
            case "/qingzhou/Theme/issueComment": return issueComment(r);
            case "/qingzhou/Theme/getComment": return getComment(r);
            case "/qingzhou/Theme/close_comment": return closeComment(r);
            case "/qingzhou/Theme/deleteComment": return deleteComment(r);
            case "/qingzhou/Theme/themeHandle": return themeHandle(r);
            case "/qingzhou/Theme/issue_noe": return issueNoe(r);
            case "/qingzhou/Theme/issue_server": return issueServer(r);
            case "/qingzhou/real/getreal": return real(r);
            case "/qingzhou/notice/getNotice": return getNotice(r);
            case "/qingzhou/notice/getinform": return getInform(r);
            case "/qingzhou/notice/get_pay_msg": return getPayMsg(r);
            case "/qingzhou/big_data/user_call_p": return userCall(r);
            case "/weixin/ask_data/phone_black": return phoneBlack(r);
            case "/pay/notify": return payNotify(r);
            default: return null;
        }
    }

    // ---- settings ----

    private JSONObject serverData(JSONObject r) {
        JSONObject data = new JSONObject();
        // The whole settings object, including the port added when it was loaded, is sent as one
        // JSON string inside the JSON reply.
        data.put("SaveJson", JSON.toJSONString(settings));
        data.put("rabbitMQ_ini_msg", RABBIT_MQ);
        return ok("", data);
    }

    // ---- accounts ----

    private JSONObject getNote(JSONObject r) {
        String phone = str(r, "PhoneNumber");
        // Needs exactly 11 digits starting with 1; this is also why login can later take the last
        // four characters of a new phone account.
        if (phone == null || !phone.matches("1\\d{10}")) return fail(-1, "无效的手机号码");
        if (state.phoneBlack.contains(phone)) return fail(-1, "该号码已被禁止使用");
        // Zero-padded to four digits, so a draw of 42 is sent as "0042"; a new request overwrites
        // the previous code and its time.
        String code = String.format("%04d", RANDOM.nextInt(10000));
        state.smsCodes.put(phone, code);
        state.smsTimes.put(phone, System.currentTimeMillis());
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", "");
    }

    /**
     * Accepts three proofs: a fresh SMS code for a phone that is not a known openid, the fixed
     * "1234" for a known openid, or the account's stored loginToken. The blacklist is checked only
     * after one of them succeeds.
     */
    private JSONObject login(JSONObject r) {
        String loginId = str(r, "PhoneNumber");
        String password = str(r, "Password");
        String random = str(r, "RandomPassword");
        if (empty(loginId) || empty(password)) return fail(-1, "请输入手机号码和验证码");
        State.User u = state.usersByLogin.get(loginId);
        boolean wx = state.openids.contains(loginId);
        String code = state.smsCodes.get(loginId);
        Long sent = state.smsTimes.get(loginId);
        boolean bySms = !wx && code != null && code.equals(password)
                && sent != null && System.currentTimeMillis() - sent < SMS_VALID_MS;
        boolean byWx = wx && "1234".equals(password);
        boolean byToken = u != null && !empty(u.loginToken) && u.loginToken.equals(password);
        if (!bySms && !byWx && !byToken) return fail(-1, wx ? "登录已失效，请重新登录" : "验证码错误或已过期");
        if (state.phoneBlack.contains(loginId)) return fail(-1, "该号码已被禁止使用");
        // A new account can only be made here through the SMS or WeChat path, since the token path
        // needs an existing user; for phone 13812345678 the name is "用户5678".
        if (u == null) {
            u = wx ? state.createUser(loginId, "", "微信用户")
                    : state.createUser(loginId, loginId, "用户" + loginId.substring(loginId.length() - 4));
            // WeChat accounts have no phone and are renamed with their new id once createUser has
            // assigned it.
            if (wx) u.name = "微信用户" + u.id;
        }
        if (u.banned) return fail(-1, "您的账号已被封禁");
        // Only an SMS login uses up the code; token and WeChat logins leave any pending code in
        // place.
        if (bySms) {
            state.smsCodes.remove(loginId);
            state.smsTimes.remove(loginId);
        }
        // The token for the next login is RandomPassword when given, otherwise the password just
        // used.
        u.loginToken = empty(random) ? password : random;
        // Counts a distinct login for today, then pushes the newest announcement if this user has
        // not received it yet.
        state.day(System.currentTimeMillis()).loggedIn.add(u.id);
        announce(u);
        return ok("登录成功", userJson(u));
    }

    private JSONObject wxLogin(JSONObject r) {
        String code = str(r, "code");
        if (empty(code)) return fail(-1, "微信授权失败");
        // The openid is remembered, so a later login with it takes the WeChat path instead of the
        // SMS one.
        String openid = "wx_" + code;
        state.openids.add(openid);
        JSONObject data = new JSONObject();
        data.put("openid", openid);
        return ok("", data);
    }

    private JSONObject assUser(JSONObject r) {
        State.User u = state.user(intOf(r, "userID"));
        if (u == null) return fail(-1, "用户不存在");
        JSONObject data = new JSONObject();
        data.put("Brief", u.qianming);
        data.put("head_uri", u.headUri);
        data.put("user_jibie", u.jibie);
        data.put("Name", u.name);
        data.put("vip_lv", u.isVip() ? u.vipLv : 0);
        return ok("", data);
    }

    private JSONObject upUserData(JSONObject r) {
        // Accepts the token under Socket or Sockent. Fields missing from the request keep their
        // values, a blank name is refused, and an empty head_uri leaves the head unchanged.
        State.User u = state.auth(intOf(r, "UserID"), str(r, "Socket", "Sockent"));
        if (u == null) return notLoggedIn();
        String name = str(r, "Name");
        if (name != null) {
            if (name.trim().isEmpty()) return fail(-1, "昵称不能为空");
            u.name = name.trim();
        }
        String age = str(r, "age");
        if (age != null) u.age = age;
        String brief = str(r, "UserQianM");
        if (brief != null) u.qianming = brief;
        String head = str(r, "head_uri");
        if (!empty(head)) u.headUri = head;
        String job = str(r, "Occupation");
        if (job != null) u.occupation = job;
        return ok("修改资料成功", "");
    }

    private JSONObject userGold(JSONObject r) {
        State.User u = state.auth(intOf(r, "UserID"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        JSONObject data = new JSONObject();
        data.put("UserGold", u.gold);
        return ok("", data);
    }

    private JSONObject blockList(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id"), str(r, "user_socket"));
        if (u == null) return notLoggedIn();
        int other = intOf(r, "black_user_id");
        if (other == u.id) return fail(-1, "不能拉黑自己");
        if (state.user(other) == null) return fail(-1, "用户不存在");
        // Only remove equal to "0" unblocks; any other value, or none, blocks.
        if ("0".equals(str(r, "remove"))) {
            u.blocked.remove(other);
            return ok("已取消拉黑", "");
        }
        u.blocked.add(other);
        return ok("已拉黑该用户，将不再看到对方的信息", "");
    }

    private JSONObject userHandle(JSONObject r) {
        // Admin endpoints send only a token and pass 0 as the id; the user auth returns must also
        // be an admin.
        State.User admin = state.auth(0, str(r, "Admini_socket"));
        if (admin == null || !admin.isAdmin()) return fail(-1, "没有管理员权限");
        State.User u = state.user(intOf(r, "handle_user_id"));
        if (u == null) return fail(-1, "用户不存在");
        // Admins cannot be targets; handle_number 1 bans the whole account and 2 bans job posts
        // only.
        if (u.isAdmin()) return fail(-1, "不能封禁管理员");
        int number = intOf(r, "handle_number");
        if (number == 1) {
            u.banned = true;
            notice(u, 4, state.notice("账号封禁", "您的账号因违反平台规定已被封禁", ""));
            return ok("已封禁该用户账号", "");
        } else if (number == 2) {
            u.jobBanned = true;
            notice(u, 4, state.notice("功能封禁", "您的求职信息发布功能因违反平台规定已被封禁", ""));
            return ok("已封禁该用户的求职功能", "");
        }
        return fail(-1, "未知操作");
    }

    private JSONObject phoneBlack(JSONObject r) {
        String phone = str(r, "phone");
        phone = phone == null ? "" : phone.trim();
        // The trimmed number needs at least five digits; this endpoint needs no login, and the
        // stored number blocks SMS codes, logins, publishing and listing of posts that carry it.
        if (!phone.matches("\\d{5,}")) return fail(-1, "请输入正确的电话号码");
        state.phoneBlack.add(phone);
        return ok("已将 " + phone + " 加入黑名单", "");
    }

    private JSONObject userData(JSONObject r) {
        State.User admin = state.auth(0, str(r, "Sokent"));
        if (admin == null || !admin.isAdmin()) return fail(-1, "没有管理员权限");
        LocalDate date;
        try {
            // A missing or unparsable Time falls back to today.
            date = LocalDate.parse(str(r, "Time"));
        } catch (RuntimeException e) {
            date = LocalDate.now();
        }
        // getOrDefault returns an empty Day without storing it, so reading statistics for a past
        // date does not create one.
        State.Day d = state.days.getOrDefault(date, new State.Day());
        BigDecimal wx = BigDecimal.ZERO, ali = BigDecimal.ZERO;
        for (State.Order o : state.orders.values()) {
            if (!o.paid || !State.date(o.paidAt).equals(date)) continue;
            // payWay 1 counts as Alipay and anything else as WeChat; only orders paid on the
            // requested date are summed.
            if (o.payWay == 1) ali = ali.add(o.money); else wx = wx.add(o.money);
        }
        JSONObject data = new JSONObject();
        data.put("UserCount", state.users.size());
        data.put("LoginCount", d.registered);
        data.put("EnterCount", d.loggedIn.size());
        data.put("ThemeCount", d.themes);
        data.put("VisitCount", d.visits);
        data.put("WZCEnterCount", d.guestVisits);
        // Totals are cut to whole yuan, so 12.99 becomes "12".
        data.put("all_pay", wx.add(ali).setScale(0, RoundingMode.DOWN).toPlainString());
        data.put("wxPay", wx.setScale(0, RoundingMode.DOWN).toPlainString());
        data.put("aliPay", ali.setScale(0, RoundingMode.DOWN).toPlainString());
        return ok("", data);
    }

    // ---- payments ----

    private JSONObject goldTopUp(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        BigDecimal money;
        // A missing money value makes BigDecimal throw too, so it is reported like an unparsable
        // one.
        try {
            money = new BigDecimal(str(r, "money"));
        } catch (RuntimeException e) {
            return fail(-1, "充值金额无效");
        }
        State.Order o = new State.Order();
        o.userId = u.id;
        // Stored at two places, rounded half up, so "6" becomes 6.00 in total_amount.
        o.money = money.setScale(2, RoundingMode.HALF_UP);
        o.payWay = intOf(r, "ifAlipay") == 1 ? 1 : 0;
        o.createdAt = System.currentTimeMillis();
        String subject;
        if (intOf(r, "open_vip") == 0) {
            JSONObject pack = null;
            for (Object e : settings.getJSONArray("gold_up_msg")) {
                JSONObject g = (JSONObject) e;
                // Matches the gold pack by numeric value, so "6" finds a pack priced "6.00"; if
                // several match, the last one wins.
                if (new BigDecimal(g.getString("money")).compareTo(money) == 0) pack = g;
            }
            if (pack == null) return fail(-1, "充值金额无效");
            o.gold = pack.getIntValue("s_money");
            subject = "金币充值" + o.gold;
        } else {
            JSONObject vip = settings.getJSONObject("vip_sele");
            JSONArray price = vip.getJSONArray("price");
            JSONArray months = vip.getJSONArray("month_count");
            // open_vip_time is 1-based: 1 selects the first price and the first month_count, and
            // the price must equal money exactly.
            int idx = intOf(r, "open_vip_time") - 1;
            if (idx < 0 || idx >= price.size() || idx >= months.size()) return fail(-1, "请选择开通时长");
            if (new BigDecimal(price.getString(idx)).compareTo(money) != 0) return fail(-1, "支付金额与会员价格不符");
            o.vip = true;
            o.days = months.getIntValue(idx);
            subject = "VIP会员" + o.days + "天";
        }
        // The order number is "QZ", the current time to the second, and a five-digit zero-padded
        // counter.
        o.outTradeNo = "QZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", state.nextOrder++);
        // The order is stored before replying so payNotify can find it later; unpaid orders stay
        // in the map.
        state.orders.put(o.outTradeNo, o);

        int port = settings.getIntValue("port");
        String notifyUrl = "http://www.appserver.example:" + port + "/pay/notify";
        String orderInfo = "out_trade_no=" + o.outTradeNo + "&total_amount=" + o.money.toPlainString()
                + "&subject=" + enc(subject) + "&notify_url=" + enc(notifyUrl);
        // The md5 is taken over the query string without the sign part and then appended to it.
        orderInfo += "&sign=" + md5(orderInfo);
        JSONObject data = new JSONObject();
        data.put("orderInfo", orderInfo);
        data.put("outtradeno", o.outTradeNo);
        // Only WeChat orders get these fields; their sign is the upper-case md5 of the fields in
        // alphabetical key order.
        if (o.payWay == 0) {
            String appId = settings.getString("WX_APP_ID");
            String nonce = randomToken(16);
            String ts = "" + System.currentTimeMillis() / 1000;
            String prepay = "wx" + o.outTradeNo;
            data.put("appId", appId);
            data.put("partnerId", "1900000109");
            data.put("prepayId", prepay);
            data.put("packageValue", "Sign=WXPay");
            data.put("nonceStr", nonce);
            data.put("timeStamp", ts);
            data.put("extData", o.outTradeNo);
            data.put("sign", md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109"
                    + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
        }
        return ok("订单已创建", data);
    }

    private JSONObject payNotify(JSONObject r) {
        // Accepts the order number under either key.
        State.Order o = state.orders.get(str(r, "outtradeno", "out_trade_no"));
        if (o == null) return fail(-1, "订单不存在");
        // A repeat notification for a paid order replies success without crediting again.
        if (o.paid) return ok("success", "");
        State.User u = state.user(o.userId);
        if (u == null) return fail(-1, "用户不存在");
        o.paid = true;
        o.paidAt = System.currentTimeMillis();
        if (o.vip) {
            long now = o.paidAt / 1000;
            // finishTime is in seconds and extends from whichever is later, now or the current
            // expiry: an expiry 1000 s ahead plus a 30-day order gives now + 1000 + 2592000.
            u.finishTime = Math.max(u.finishTime, now) + o.days * 24L * 60 * 60;
            u.vipLv = Math.max(1, u.vipLv);
            notice(u, 5, state.notice("开通会员成功", "您已支付" + o.money.toPlainString() + "元开通VIP会员" + o.days
                    + "天，到期时间：" + time(u.finishTime * 1000), ""));
        } else {
            // Gold orders add the pack's s_money that goldTopUp stored on the order.
            u.gold += o.gold;
            notice(u, 5, state.notice("充值成功", "您已成功充值" + o.money.toPlainString() + "元，获得" + o.gold
                    + "金币，当前余额" + u.gold + "金币", ""));
        }
        return ok("success", "");
    }

    // ---- posts ----

    private JSONObject getTheme(JSONObject r) {
        int viewerId = intOf(r, "UserID");
        State.User viewer = state.user(viewerId);
        State.Day day = state.day(System.currentTimeMillis());
        // Each listing request counts as a visit, and as a guest visit when UserID names no
        // account.
        day.visits++;
        if (viewer == null) day.guestVisits++;
        String form = str(r, "MessageForm");
        String city = str(r, "City");
        String industry = str(r, "Industry");
        String search = str(r, "Search");
        search = search == null ? "" : search.trim();
        long now = System.currentTimeMillis();
        List<State.Post> list = new ArrayList<>();
        for (State.Post p : state.posts.values()) {
            if (!p.published() || !visibleAuthor(p, viewer)) continue;
            String pf = p.data.getString("messageForm");
            // Without MessageForm only community posts are listed; with it, only posts of exactly
            // that form.
            if (empty(form) ? COMMUNITY.equals(pf) : !form.equals(pf)) continue;
            if (!cityMatch(city, p.data)) continue;
            // An empty industry or "全部" does not filter.
            if (!empty(industry) && !"全部".equals(industry) && !industry.equals(p.data.getString("industry"))) continue;
            if (!search.isEmpty() && !matches(p, search)) continue;
            list.add(p);
        }
        // Negating stuck puts stuck posts first, because false sorts before true; within each
        // group the newest titmeC comes first.
        list.sort(Comparator.comparing((State.Post p) -> !p.stuck(now)).thenComparing(p -> -p.titmeC));
        JSONObject data = new JSONObject();
        data.put("json", page(list, intOf(r, "ThemeCount"), viewer));
        return ok("", data);
    }

    private JSONObject assUserTheme(JSONObject r) {
        State.User viewer = state.user(intOf(r, "UserID"));
        int owner = intOf(r, "LookUserID");
        // The owner or an admin also sees unpublished posts.
        boolean self = viewer != null && (viewer.id == owner || viewer.isAdmin());
        // SqMessage 1 lists only the owner's community posts, anything else only the others.
        boolean community = intOf(r, "SqMessage") == 1;
        long now = System.currentTimeMillis();
        List<State.Post> list = new ArrayList<>();
        for (State.Post p : state.posts.values()) {
            if (p.userId != owner || (!self && !p.published())) continue;
            if (community != COMMUNITY.equals(p.data.getString("messageForm"))) continue;
            list.add(p);
        }
        list.sort(Comparator.comparing((State.Post p) -> !p.stuck(now)).thenComparing(p -> -p.titmeC));
        // Unlike getTheme, the page array is the data itself, not wrapped under "json".
        return ok("", page(list, intOf(r, "ThemeCount"), viewer));
    }

    private JSONObject assThemeMsg(JSONObject r) {
        State.Post p = state.posts.get(str(r, "ThemeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        State.User viewer = state.user(intOf(r, "userID"));
        boolean self = viewer != null && (viewer.id == p.userId || viewer.isAdmin());
        if (!p.published() && !self) return fail(-1, "该信息已下架");
        return ok("", out(p, viewer));
    }

    private JSONObject praise(JSONObject r) {
        State.Post p = state.posts.get(str(r, "ThemeID"));
        State.User u = state.user(intOf(r, "UserID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        // Without a known user, or unless IfSave is true, the reply succeeds and nothing changes.
        if (u == null || !bool(r.get("IfSave"))) return ok("", "");
        // IsPraise "1" adds the like; any other value removes it.
        if ("1".equals(str(r, "IsPraise"))) p.likes.add(u.id); else p.likes.remove(u.id);
        return ok("", "");
    }

    private JSONObject report(JSONObject r) {
        State.User u = state.auth(intOf(r, "userID"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "ThemeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        String reasons = str(r, "report");
        if (empty(reasons)) return fail(-1, "请选择举报原因");
        // add returning false marks a second report by the same user, which is refused before any
        // Report is stored.
        if (!p.reporters.add(u.id)) return fail(-1, "您已举报过该信息");
        State.Report rep = new State.Report();
        rep.themeId = p.themeId;
        rep.userId = u.id;
        rep.reasons = reasons;
        rep.time = System.currentTimeMillis();
        state.reports.add(rep);
        return ok("举报成功，我们会尽快处理", "");
    }

    private JSONObject lookPhone(JSONObject r) {
        State.User u = state.auth(intOf(r, "UserID", "user_id"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "ThemeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        // Own posts and posts already paid for cost nothing again.
        if (p.userId == u.id || u.boughtPhones.contains(p.themeId)) return ok("获取联系方式成功", "");
        if (u.isVip()) {
            // VIP users are recorded as having bought it too, so it stays free after the VIP
            // period ends.
            u.boughtPhones.add(p.themeId);
            return ok("VIP会员免费查看联系方式", "");
        }
        // Code -2 tells the app there is no gold and no VIP; otherwise one gold is taken and the
        // purchase kept.
        if (u.gold < 1) return fail(-2, "金币不足，查看联系方式需要1金币，开通VIP可免费查看");
        u.gold -= 1;
        u.boughtPhones.add(p.themeId);
        return ok("已扣除1金币，剩余" + u.gold + "金币", "");
    }

    private JSONObject userCall(JSONObject r) {
        State.Post p = state.posts.get(str(r, "ThemeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        // Counts the call without any login check.
        p.calls++;
        return ok("", "");
    }

    private JSONObject themeHandle(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id", "UserID"), str(r, "Socket", "Soken"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "ThemeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        boolean owner = p.userId == u.id;
        // Only the post's author or an admin may use any HandleNumber.
        if (!owner && !u.isAdmin()) return fail(-1, "没有权限操作该信息");
        State.User author = state.user(p.userId);
        String title = p.data.getString("title");
        switch (intOf(r, "HandleNumber")) {
            case 1:
                if (!p.published()) return fail(-1, "信息已取消发布，请先重新发布");
                // Refresh sets titmeC to now, which moves the post to the front of its stuck or
                // unstuck group in the listings.
                p.titmeC = System.currentTimeMillis();
                return ok("刷新成功", "");
            case 2:
                if (!p.published()) return fail(-1, "信息已取消发布");
                // Audit 3 marks the author's own withdrawal and 5 an admin takedown, which only an
                // admin may republish.
                p.audit = owner ? 3 : 5;
                p.handleMsg = owner ? "已取消发布" : "已被管理员下架";
                if (!owner && author != null)
                    notice(author, 4, state.notice("信息下架", "您发布的信息《" + title + "》已被管理员下架", p.themeId));
                return ok("已取消发布", "");
            case 3:
                if (p.audit == 5 && !u.isAdmin()) return fail(-1, "该信息已被管理员下架，不能重新发布");
                // Republishing clears the audit state and the message and refreshes the time.
                p.audit = 0;
                p.handleMsg = "";
                p.titmeC = System.currentTimeMillis();
                return ok("重新发布成功", "");
            case 4:
                // Deleting removes the post with its likes and comments; only an admin deletion
                // notifies the author.
                state.posts.remove(p.themeId);
                if (!owner && author != null)
                    notice(author, 4, state.notice("信息删除", "您发布的信息《" + title + "》已被管理员删除", ""));
                return ok("删除成功", "");
            case 10:
                int days = intOf(r, "stick_time", "Time");
                if (days <= 0) return fail(-1, "请选择置顶天数");
                if (!p.published()) return fail(-1, "信息已取消发布，不能置顶");
                // Costs days times stickGold, so 3 days at a stickGold of 2 takes 6 gold from the
                // caller, who may be an admin rather than the author.
                int cost = days * settings.getIntValue("stickGold");
                if (u.gold < cost)
                    return fail(10, "金币不足，置顶" + days + "天需要" + cost + "金币，您当前余额" + u.gold + "金币，请先充值");
                u.gold -= cost;
                long now = System.currentTimeMillis();
                // Extends from the later of now and the current end, so sticking again adds to the
                // remaining time.
                p.stickEnd = Math.max(now, p.stickEnd) + days * 24L * 60 * 60 * 1000;
                p.data.put("stick", days);
                p.data.put("stick_hint", days + "天");
                return ok("置顶成功，已扣除" + cost + "金币，到期时间：" + time(p.stickEnd), "");
            default:
                return fail(-1, "未知操作");
        }
    }

    // ---- publishing ----

    private JSONObject real(JSONObject r) {
        State.User u = state.user(intOf(r, "UserID"));
        String form = str(r, "MessageForm");
        JSONObject data = new JSONObject();
        // Passing null as phone skips the blacklist check, which issueNoe and issueServer make
        // later with the real phone.
        String refuse = refuse(u, form, null);
        // Only forms whose Title appears in settings need_form_select can be published.
        if (refuse == null && !issueForms().contains(form)) refuse = "暂不支持发布该类型信息";
        if (refuse != null) {
            // State "0" tells the app to show Hint_msg instead of the form.
            data.put("State", "0");
            data.put("Hint_msg", refuse);
            return ok("", data);
        }
        JSONObject ini = new JSONObject();
        ini.put("Hint_msg", "请如实填写【" + form + "】信息，虚假信息将被删除并封禁账号");
        // Each row is one input the app draws; node_name is the post field it fills, and the media
        // row has none.
        JSONArray rows = new JSONArray();
        rows.add(row("标题", "请输入标题", 30, 1, 0, "title"));
        rows.add(row("详细内容", "请输入详细内容", 500, 1, 0, "content"));
        rows.add(row(JOB_FORM.equals(form) ? "期望薪资" : "价格", "例如：面议", 20, 0, 0, "pay"));
        rows.add(row("联系人", "请输入联系人", 10, 0, 0, "linkman"));
        rows.add(row("联系电话", "请输入联系电话", 11, 1, 0, "phone"));
        rows.add(row("公司名称", "请输入公司名称", 30, 0, 0, "firmName"));
        rows.add(row("所在城市", "请选择城市", 0, 1, 1, "city"));
        rows.add(row("所属行业", "请选择行业", 0, 0, 2, "industry"));
        rows.add(row("地址定位", "请选择地址", 0, 0, 3, "locationName"));
        rows.add(row("信息置顶", "置顶信息显示在列表最前面", 0, 0, 5, "stick_hint"));
        rows.add(row("图片视频", "最多9张图片或1个视频", 0, 0, 6, ""));
        rows.add(row("评论设置", "是否允许用户评论", 0, 0, 7, "close_comment"));
        ini.put("ini_arr", rows);
        data.put("State", "1");
        data.put("issue_msg_ini", ini);
        return ok("", data);
    }

    /**
     * Builds one form row under the key names the app reads.
     */
    private static JSONObject row(String title, String hint, int len, int isNull, int form, String node) {
        JSONObject o = new JSONObject();
        o.put("Title", title);
        o.put("Hint_Msg", hint);
        o.put("FontLeng", len);
        o.put("isNull", isNull);
        o.put("Form", form);
        o.put("node_name", node);
        return o;
    }

    /**
     * Prices a planned post without charging: fee is the stick days times stickGold, with negative
     * days counted as 0; unlike issueServer, community posts are not exempt here.
     */
    private JSONObject issueNoe(JSONObject r) {
        // normalize maps the request's keys onto the Theme_Msg getter names before any field is
        // read.
        JSONObject t = normalize(r);
        State.User u = state.user(intOf(t, "userID"));
        String refuse = refuse(u, t.getString("messageForm"), t.getString("phone"));
        if (refuse != null) return fail(-1, refuse);
        int days = Math.max(0, t.getIntValue("stick"));
        int fee = days * settings.getIntValue("stickGold");
        JSONObject data = new JSONObject();
        data.put("toll", fee);
        if (fee == 0) {
            data.put("popWin", false);
            data.put("topup", false);
            data.put("hintMsg", "");
        } else if (u.gold < fee) {
            data.put("popWin", true);
            data.put("topup", true);
            data.put("hintMsg", "置顶" + days + "天需要" + fee + "金币，您当前余额" + u.gold + "金币，请先充值");
        } else {
            data.put("popWin", true);
            data.put("topup", false);
            data.put("hintMsg", "本次发布置顶" + days + "天，需要支付" + fee + "金币，您当前余额" + u.gold + "金币，是否确认发布？");
        }
        return ok("", data);
    }

    private JSONObject issueServer(JSONObject r) {
        JSONObject t = normalize(r);
        State.User u = state.user(intOf(t, "userID"));
        String form = t.getString("messageForm");
        String refuse = refuse(u, form, t.getString("phone"));
        if (refuse != null) return fail(-1, refuse);
        if (empty(form)) return fail(-1, "请选择信息类型");
        if (empty(t.getString("title")) && empty(t.getString("content"))) return fail(-1, "请输入要发布的内容信息");
        String id = t.getString("themeID");
        // A themeID is kept only if it starts with the caller's id and an underscore; otherwise a
        // new one is made from the id and the current milliseconds.
        if (empty(id) || !id.startsWith(u.id + "_")) id = u.id + "_" + System.currentTimeMillis();
        // Sending the same valid themeID twice is refused, so a resent publish request does not
        // create a second post or charge twice.
        if (state.posts.containsKey(id)) return fail(-1, "该信息已发布");
        int days = COMMUNITY.equals(form) ? 0 : Math.max(0, t.getIntValue("stick"));
        int fee = days * settings.getIntValue("stickGold");
        // Gold is checked and taken before the post exists; community posts always have 0 stick
        // days and cost nothing.
        if (u.gold < fee) return fail(-1, "金币不足，置顶" + days + "天需要" + fee + "金币，请先充值");
        u.gold -= fee;
        long now = System.currentTimeMillis();
        State.Post p = new State.Post();
        p.themeId = id;
        p.userId = u.id;
        p.titmeC = now;
        p.closeComment = t.getBooleanValue("close_comment");
        p.stickEnd = days > 0 ? now + days * 24L * 60 * 60 * 1000 : 0;
        // The stored stick and stick_hint are overwritten with the days actually charged.
        t.put("stick", days);
        t.put("stick_hint", days > 0 ? days + "天" : "不置顶");
        // The normalized request becomes the post's stored fields, which out later returns with
        // live values laid over them.
        p.data = t;
        state.posts.put(id, p);
        state.day(now).themes++;
        return ok(days > 0 ? "发布成功，已扣除" + fee + "金币，置顶" + days + "天" : "发布成功", "");
    }

    /** Why u may not publish a post of this form with this phone, or null. */
    private String refuse(State.User u, String form, String phone) {
        // Checks run in this order, so a banned user always gets the ban message before any form
        // or phone check.
        if (u == null) return "请先登录后再发布信息";
        if (u.banned) return "您的账号已被封禁，不能发布信息";
        if (u.jobBanned && JOB_FORM.equals(form)) return "您的求职信息发布功能已被封禁";
        // The phone is trimmed before the lookup, as phoneBlack stores trimmed numbers.
        if (!empty(phone) && state.phoneBlack.contains(phone.trim())) return "该联系电话已被禁止发布信息";
        return null;
    }

    private Set<String> issueForms() {
        Set<String> forms = new HashSet<>();
        // Rebuilt from settings on every call, so changes to need_form_select take effect at once.
        for (Object o : settings.getJSONArray("need_form_select")) forms.add(((JSONObject) o).getString("Title"));
        return forms;
    }

    // ---- comments ----

    private JSONObject getComment(JSONObject r) {
        State.Post p = state.posts.get(str(r, "themeid"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        State.User viewer = state.user(intOf(r, "user_id"));
        boolean admin = viewer != null && viewer.isAdmin();
        List<JSONObject> list = new ArrayList<>();
        // Walks from the end, so the newest comment comes first.
        for (int i = p.comments.size() - 1; i >= 0; i--) {
            State.Comment c = p.comments.get(i);
            if (viewer != null && viewer.blocked.contains(c.userId)) continue;
            State.User author = state.user(c.userId);
            // Comments by banned users are hidden from everyone but admins, who see them with
            // shield 1.
            boolean shield = author != null && author.banned;
            if (shield && !admin) continue;
            JSONObject o = new JSONObject();
            o.put("id", c.id);
            o.put("userID", c.userId);
            // The author's current name and head are shown; the snapshot taken when the comment
            // was made is used only if the account no longer exists.
            o.put("name", author != null ? author.name : c.name);
            o.put("username", author != null ? author.name : c.name);
            o.put("user_head_uri", author != null ? author.headUri : c.headUri);
            o.put("content", c.content);
            o.put("titmeC", c.time);
            o.put("titme", time(c.time));
            o.put("themeid", p.themeId);
            o.put("aituserid", c.aitUserId);
            o.put("aitUserName", c.aitUserName);
            o.put("shield", shield ? 1 : 0);
            o.put("theme_user_id", p.userId);
            list.add(o);
        }
        // The offset counts only comments that passed the filters, so hidden comments do not leave
        // gaps in a page.
        int from = Math.max(0, intOf(r, "commentCount"));
        JSONArray page = new JSONArray();
        for (int i = from; i < list.size() && i < from + PAGE; i++) page.add(list.get(i));
        return ok("", page);
    }

    private JSONObject issueComment(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id", "userID"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "themeID", "themeid"));
        if (p == null || !p.published()) return fail(-1, "信息不存在或已下架");
        if (u.banned) return fail(-1, "您的账号已被封禁");
        if (p.closeComment) return fail(-1, "该信息已关闭评论");
        String content = str(r, "content");
        if (empty(content) || content.trim().isEmpty()) return fail(-1, "请输入评论内容");
        State.Comment c = new State.Comment();
        // Comment ids come from one counter across all posts, so they are unique for each post
        // too.
        c.id = state.nextCommentId++;
        c.userId = u.id;
        c.name = u.name;
        c.headUri = u.headUri;
        c.content = content;
        c.time = System.currentTimeMillis();
        c.aitUserId = intOf(r, "aitUserID");
        c.aitUserName = str(r, "aitUserName") == null ? "" : str(r, "aitUserName");
        p.comments.add(c);
        State.User author = state.user(p.userId);
        // Commenting on your own post sends no notice.
        if (author != null && author.id != u.id)
            notice(author, 4, state.notice("新的评论", u.name + " 评论了您的信息《" + p.data.getString("title") + "》：" + content, p.themeId));
        return ok("评论成功", "");
    }

    private JSONObject deleteComment(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "themeID"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        int id = intOf(r, "id");
        for (State.Comment c : p.comments) {
            if (c.id != id) continue;
            // The comment's author, the post's author and admins may delete it.
            if (c.userId != u.id && p.userId != u.id && !u.isAdmin()) return fail(-1, "没有权限删除该评论");
            // Returns right after removing, so the for-each never advances over the changed list.
            p.comments.remove(c);
            return ok("删除成功", "");
        }
        return fail(-1, "评论不存在");
    }

    private JSONObject closeComment(JSONObject r) {
        State.User u = state.auth(intOf(r, "user_id"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        State.Post p = state.posts.get(str(r, "theme_id"));
        if (p == null) return fail(-1, "信息不存在或已被删除");
        if (p.userId != u.id && !u.isAdmin()) return fail(-1, "没有权限操作该信息");
        // bool takes true, "true" or "1" as closed and anything else, including a missing value,
        // as open.
        p.closeComment = bool(r.get("close_comment"));
        return ok(p.closeComment ? "已关闭评论" : "已开启评论", "");
    }

    // ---- notices ----

    private JSONObject getNotice(JSONObject r) {
        // Maps the file's Title, Content and TitmeC keys onto the app's lower-case keys; no login
        // is needed.
        List<JSONObject> list = new ArrayList<>();
        for (Object o : announcements) {
            JSONObject a = (JSONObject) o;
            JSONObject n = new JSONObject();
            n.put("ID", a.getString("ID"));
            n.put("title", a.getString("Title"));
            n.put("content", a.getString("Content"));
            n.put("titmeC", a.getLongValue("TitmeC"));
            n.put("createTime", a.getLongValue("TitmeC"));
            n.put("themeID", a.getString("themeID") == null ? "" : a.getString("themeID"));
            list.add(n);
        }
        list.sort(Comparator.comparingLong(n -> -n.getLongValue("titmeC")));
        return ok("", notices(list, r));
    }

    private JSONObject getInform(JSONObject r) {
        State.User u = state.auth(intOf(r, "userID"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        return ok("", notices(toJson(u.informs), r));
    }

    private JSONObject getPayMsg(JSONObject r) {
        State.User u = state.auth(intOf(r, "userID"), str(r, "Socket"));
        if (u == null) return notLoggedIn();
        return ok("", notices(toJson(u.payNotices), r));
    }

    private static List<JSONObject> toJson(List<State.Notice> src) {
        List<JSONObject> list = new ArrayList<>();
        // Notices are appended as they happen, so walking backwards gives newest first.
        for (int i = src.size() - 1; i >= 0; i--) {
            State.Notice s = src.get(i);
            JSONObject n = new JSONObject();
            n.put("ID", s.id);
            n.put("title", s.title);
            n.put("content", s.content);
            n.put("titmeC", s.time);
            n.put("createTime", s.time);
            n.put("themeID", s.themeId);
            list.add(n);
        }
        return list;
    }

    private static JSONArray notices(List<JSONObject> list, JSONObject r) {
        // The offset comes from NoticeSize or Size: 20 gives items 20 to 39, and a negative value
        // starts at 0.
        int from = Math.max(0, intOf(r, "NoticeSize", "Size"));
        JSONArray page = new JSONArray();
        for (int i = from; i < list.size() && i < from + NOTICE_PAGE; i++) page.add(list.get(i));
        return page;
    }

    // ---- post views ----

    private JSONArray page(List<State.Post> list, int from, State.User viewer) {
        JSONArray arr = new JSONArray();
        // The start is clamped but the end is not, so a from of -5 returns only items 0 to 4.
        for (int i = Math.max(0, from); i < list.size() && i < from + PAGE; i++) arr.add(out(list.get(i), viewer));
        return arr;
    }

    /** The post as Theme_Msg JSON for viewer: stored fields plus author, counters and state. */
    private JSONObject out(State.Post p, State.User viewer) {
        long now = System.currentTimeMillis();
        // Works on a copy of the stored fields, so removing sele_Media and the later puts leave
        // p.data unchanged.
        JSONObject o = new JSONObject(p.data);
        State.User a = state.user(p.userId);
        o.remove("sele_Media");
        o.put("themeID", p.themeId);
        // The id is written as a string, unlike the number in userJson.
        o.put("userID", "" + p.userId);
        if (a != null) {
            o.put("userName", a.name);
            o.put("user_neat_Name", a.name);
            o.put("head_uri", a.headUri);
            o.put("vip_lv", a.isVip() ? a.vipLv : 0);
        }
        o.put("titmeC", p.titmeC);
        // A stored audit of 3 or 5 wins; otherwise a stuck post shows 2 and any other shows 0.
        o.put("audit", p.audit != 0 ? p.audit : (p.stuck(now) ? 2 : 0));
        o.put("endTitmeC", p.stickEnd);
        o.put("praiseCount", p.likes.size());
        o.put("commentCount", p.comments.size());
        o.put("isPraise", viewer != null && p.likes.contains(viewer.id) ? "1" : "0");
        o.put("close_comment", p.closeComment);
        o.put("handleMsg", p.handleMsg);
        return o;
    }

    private boolean visibleAuthor(State.Post p, State.User viewer) {
        State.User a = state.user(p.userId);
        // A post is hidden when its author is missing or banned, when the viewer blocked the
        // author, or when its phone is blacklisted.
        if (a == null || a.banned) return false;
        if (viewer != null && viewer.blocked.contains(p.userId)) return false;
        String phone = p.data.getString("phone");
        return empty(phone) || !state.phoneBlack.contains(phone.trim());
    }

    /**
     * A case-sensitive substring search over these fields, then over the author's current name.
     */
    private boolean matches(State.Post p, String word) {
        for (String k : new String[]{"title", "content", "description", "firmName", "industry", "messageForm",
                "city", "district", "locationName", "linkman", "pay"}) {
            String v = p.data.getString(k);
            if (v != null && v.contains(word)) return true;
        }
        State.User a = state.user(p.userId);
        return a != null && a.name.contains(word);
    }

    private static boolean cityMatch(String filter, JSONObject d) {
        // An empty filter or "全国" matches every post.
        if (empty(filter) || "全国".equals(filter)) return true;
        String f = shortCity(filter);
        for (String k : new String[]{"city", "province", "district"}) {
            String v = d.getString(k);
            if (!empty(v) && shortCity(v).equals(f)) return true;
        }
        return false;
    }

    private static String shortCity(String s) {
        // Drops one trailing 市, 省, 区 or 县 only from names longer than two characters, so "北京市"
        // matches "北京" while a two-character name stays whole.
        s = s.trim();
        if (s.length() > 2 && (s.endsWith("市") || s.endsWith("省") || s.endsWith("区") || s.endsWith("县")))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    /** Theme_Msg fields keyed by field name (ThemeID) or getter name (themeID) -> getter names. */
    private static JSONObject normalize(JSONObject in) {
        JSONObject t = new JSONObject();
        for (String k : in.keySet()) {
            String key = THEME_KEYS.contains(k) ? k
                    : THEME_KEYS.contains(Character.toLowerCase(k.charAt(0)) + k.substring(1))
                    ? Character.toLowerCase(k.charAt(0)) + k.substring(1) : null;
            if (key != null) t.put(key, in.get(k));
        }
        return t;
    }

    // ---- users ----

    private JSONObject userJson(State.User u) {
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("name", u.name);
        o.put("age", u.age);
        o.put("qianming", u.qianming);
        o.put("datum", "");
        o.put("verificationEdit", "");
        o.put("phone", u.phone);
        o.put("gold", u.gold);
        o.put("integral", u.integral);
        o.put("informMsgCount", 0);
        o.put("jibie", u.jibie);
        o.put("socket", u.socket);
        o.put("realName", "");
        o.put("inviteID", "");
        o.put("occupation", u.occupation);
        o.put("head_uri", u.headUri);
        // vip_Lv is 0 unless isVip holds, while finish_time is sent unchanged in seconds.
        o.put("vip_Lv", u.isVip() ? u.vipLv : 0);
        o.put("finish_time", u.finishTime);
        return o;
    }

    // ---- helpers ----

    static JSONObject ok(String message, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", 200);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    static JSONObject fail(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        o.put("data", "");
        return o;
    }

    private static JSONObject notLoggedIn() {
        return fail(-1, "登录已失效，请重新登录");
    }

    /**
     * Returns the first key with a non-null value as text, so numbers and booleans arrive as
     * strings.
     */
    private static String str(JSONObject r, String... keys) {
        for (String k : keys) {
            Object v = r.get(k);
            if (v != null) return v.toString();
        }
        return null;
    }

    private static int intOf(JSONObject r, String... keys) {
        String s = str(r, keys);
        if (s == null) return 0;
        try {
            // BigDecimal takes "3", " 3.9 " and "1e2", and intValue drops the fraction, so "3.9"
            // gives 3.
            return new BigDecimal(s.trim()).intValue();
        } catch (RuntimeException e) {
            // Missing and unparsable values both give 0, which handlers treat as no user or no
            // choice.
            return 0;
        }
    }

    private static boolean bool(Object v) {
        // Besides a Boolean, only the texts "true" and "1" count as true.
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equals(v.toString()) || "1".equals(v.toString()));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String time(long ms) {
        // Formats in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            // Each digest byte becomes two lower-case hex digits, 32 characters in all.
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomToken(int len) {
        // 56 characters: the letters without I, O, l and o, and the digits 2 to 9.
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }
}
