// The app's server, a working replacement used by the tests and the start command: the endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Endpoint handlers. call() runs with the AppServer's lock held. The caller is the user logged
 * in on the request's guid (user/login sets it, user/logout clears it).
 */
final class Api {

    /**
     * Each request passes through call, which looks up the session user, lets Pages answer first,
     * refuses banned callers with code 2001 except on app/init and user/logout, and then
     * dispatches the path through answer's switch to one handler. Handlers read parameters through
     * Req, change the shared state held on the AppServer (users, follows, rooms, gift sends,
     * orders, withdrawals) and build Gson objects; user and live give the common user and room
     * shapes. A Fail thrown anywhere inside becomes a fail body with HTTP 200, while an unknown
     * path gets 404.
     */
    private static final Random RANDOM = new SecureRandom();
    private static final String BANNED = "该账号已被封禁，如有疑问请联系客服";

    private Api() {
    }

    /** A refused request: {"status":"fail","errcode":code,"error":message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A request: its path (no leading "/"), query and form parameters, body and caller. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params;
        final byte[] body;
        final String guid;
        Model.User me;

        Req(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.guid = params.get("guid");
        }

        /** The value, or null when missing, empty or the text "null" (how the app sends a null). */
        String str(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
        }

        String need(String key) {
            String v = str(key);
            if (v == null) {
                throw new Fail(1004, "缺少参数: " + key);
            }
            return v;
        }

        long num(String key, long fallback) {
            try {
                return Long.parseLong(str(key));
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The caller, or a 1002 refusal. */
        Model.User user() {
            if (me == null) {
                throw new Fail(1002, "请先登录");
            }
            return me;
        }
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("errcode", code);
        o.addProperty("error", message);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    static AppServer.Reply call(AppServer s, Req r) {
        try {
            r.me = s.sessionUser(r.guid);
            AppServer.Reply page = Pages.serve(s, r);
            if (page != null) {
                return page;
            }
            if (r.me != null && r.me.banned && !"app/init".equals(r.path) && !"user/logout".equals(r.path)) {
                throw new Fail(2001, BANNED);
            }
            JsonObject body = answer(s, r);
            if (body == null) {
                return AppServer.Reply.json(404, fail(1000, "接口不存在: " + r.path));
            }
            return AppServer.Reply.json(200, body);
        } catch (Fail f) {
            JsonObject body = fail(f.code, f.getMessage());
            if ("withdraw/apply".equals(r.path)) {
                body.addProperty("desc", f.getMessage());
            }
            return AppServer.Reply.json(200, body);
        }
    }

    private static JsonObject answer(AppServer s, Req r) {
        switch (r.path) {
            case "app/init": return appInit(s);
            case "sms/code": return smsCode(s, r);
            case "user/login": return login(s, r);
            case "user/sig": return sig(s, r);
            case "user/logout": return logout(s, r);
            case "user/info":
            case "user/info_follow": return userInfo(s, r);
            case "user/update": return updateUser(s, r);
            case "user/search": return search(s, r);
            case "user/batch": return batch(s, r);
            case "user/followees": return fans(s, r);
            case "user/followers": return followed(s, r);
            case "user/intimate": return friends(s, r);
            case "follow/add": return follow(s, r, true);
            case "follow/remove": return follow(s, r, false);
            case "info/list": return infoList(s, r);
            case "gift/list": return giftList(s);
            case "gift/send_im": return sendGift(s, r, null);
            case "gift/send_room": return sendGift(s, r, room(s, r));
            case "rank/user": return userRank(s, r);
            case "rank/room": return roomRank(s, r);
            case "level/next": return nextLevel(s, r);
            case "pay/list": return payList(s.packages);
            case "pay/exchange_list": return payList(s.exchanges);
            case "pay/order": return payOrder(s, r);
            case "withdraw/rate": return rate(s, r);
            case "withdraw/apply": return withdraw(s, r);
            case "withdraw/records": return withdrawRecords(s, r);
            case "image/sign": return imageSign(s, r);
            case "push/info": return pushInfo(s, r);
            case "share/success": return shareSuccess(s, r);
            case "room/create": return createRoom(s, r);
            case "room/upload": return uploadRoom(s, r);
            case "room/periodic": return periodic(s, r);
            case "room/enter": return enterRoom(s, r);
            case "room/exit": return exitRoom(s, r);
            case "room/info": return roomInfo(s, r);
            case "room/members": return members(s, r);
            case "room/robots": return robots(s, r);
            case "room/bypass": return bypass(s, r);
            case "room/close": return closeRoom(s, r);
            case "room/admin/set": return admin(s, r, true);
            case "room/admin/unset": return admin(s, r, false);
            case "room/report": return report(s, r);
            case "room/followee": return roomList(s, r, true);
            case "room/square": return roomList(s, r, false);
            case "record/admission": return admission(s, r);
            case "record/finished": return recordFinished(s, r);
            default: return null;
        }
    }

    // ---- App and account ----

    private static JsonObject appInit(AppServer s) {
        JsonObject o = ok();
        o.addProperty("system_timestamp", now());
        JsonObject sw = new JsonObject();
        sw.addProperty("live_level", s.liveLevel);
        o.add("switch", sw);
        o.add("version_info", AppServer.GSON.toJsonTree(s.version));
        JsonObject image = new JsonObject();
        image.addProperty("image", s.startImage);
        o.add("start_image", image);
        return o;
    }

    private static JsonObject smsCode(AppServer s, Req r) {
        String phone = r.need("phone");
        if (!phone.matches("\\d{11}")) {
            throw new Fail(1004, "手机号码格式不正确");
        }
        int length = 4 + RANDOM.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(RANDOM.nextInt(10));
        }
        s.smsCodes.put(phone, code.toString());
        s.smsKeys.put(phone, randomHex(16));
        System.out.println("[heydo-server] SMS code for " + phone + ": " + code);
        JsonObject o = ok();
        o.addProperty("user_key", s.smsKeys.get(phone));
        o.addProperty("openId", "phone_" + phone);
        return o;
    }

    private static JsonObject login(AppServer s, Req r) {
        String guid = r.need("guid");
        String source = r.str("source");
        Model.User u = null;
        if ("4".equals(source) || source == null && r.str("phone") != null) {
            String phone = r.need("phone");
            String code = r.need("smscode");
            String issued = s.smsCodes.get(phone);
            // 2001: the refusals whose message the login screen shows.
            if (issued == null || !s.smsKeys.get(phone).equals(r.str("user_key")) || !("phone_" + phone).equals(r.str("open_id"))) {
                throw new Fail(2001, "请先获取验证码");
            }
            if (!issued.equalsIgnoreCase(code)) {
                throw new Fail(2001, "验证码错误");
            }
            s.smsCodes.remove(phone);
            s.smsKeys.remove(phone);
            for (Model.User each : s.users.values()) {
                if (phone.equals(each.phone)) {
                    u = each;
                }
            }
            if (u == null) {
                u = s.newUser("手机用户" + phone.substring(phone.length() - 4));
                u.phone = phone;
            }
        } else {
            if (source == null) {
                throw new Fail(1004, "缺少参数: source");
            }
            String identity = r.str("open_id") != null ? r.str("open_id") : r.str("user_key");
            if (identity == null) {
                throw new Fail(1004, "缺少第三方账号信息");
            }
            for (Model.User each : s.users.values()) {
                if (source.equals(each.source) && identity.equals(each.openId)) {
                    u = each;
                }
            }
            if (u == null) {
                String kind = "2".equals(source) ? "微博用户" : "3".equals(source) ? "QQ用户" : "5".equals(source) ? "微信用户" : "用户";
                u = s.newUser(kind + s.nextUserNo);
                u.source = source;
                u.openId = identity;
            }
        }
        if (u.banned) {
            throw new Fail(2001, BANNED);
        }
        s.sessions.put(guid, u._uid);
        JsonObject o = ok();
        o.add("user", user(s, u, u, null));
        o.addProperty("sig", newSig(s, u));
        return o;
    }

    private static JsonObject sig(AppServer s, Req r) {
        JsonObject o = ok();
        o.addProperty("sig", newSig(s, r.user()));
        return o;
    }

    private static JsonObject logout(AppServer s, Req r) {
        if (r.guid != null) {
            s.sessions.remove(r.guid);
        }
        return ok();
    }

    private static JsonObject userInfo(AppServer s, Req r) {
        Model.User target = target(s, r.need("uid"));
        JsonObject o = user(s, target, "1".equals(r.str("need_follow")) ? r.me : null, null);
        o.addProperty("status", "success");
        return o;
    }

    /** The fields sent replace the caller's (area and desc as sent); logo sets avatar and poster together. */
    private static JsonObject updateUser(AppServer s, Req r) {
        Model.User me = r.user();
        if (r.str("nickname") != null) {
            me.nickname = r.str("nickname");
        }
        String gender = r.str("gender");
        if ("1".equals(gender) || "2".equals(gender)) {
            me.gender = gender;
        }
        if (r.params.containsKey("area")) {
            me.area = "null".equals(r.params.get("area")) ? "" : r.params.get("area");
        }
        if (r.params.containsKey("desc")) {
            me.desc = "null".equals(r.params.get("desc")) ? "" : r.params.get("desc");
        }
        if (r.str("logo") != null) {
            me.logo = r.str("logo");
            me.logo_big = me.logo;
            me.poster = me.logo;
        }
        JsonObject o = user(s, me, me, null);
        o.addProperty("status", "success");
        return o;
    }

    /** Users (no robots) whose nickname or public uid contains the keyword. */
    private static JsonObject search(AppServer s, Req r) {
        String keyword = r.str("keyword");
        JsonArray results = new JsonArray();
        if (keyword != null) {
            String k = keyword.toLowerCase();
            for (Model.User u : s.users.values()) {
                if (!u.robot && (u.nickname.toLowerCase().contains(k) || u.uid.contains(k))) {
                    results.add(user(s, u, r.me, null));
                }
            }
        }
        return list("results", results);
    }

    private static JsonObject batch(AppServer s, Req r) {
        JsonArray results = new JsonArray();
        for (String id : r.need("uids").split(",")) {
            Model.User u = s.user(id.trim());
            if (u != null) {
                results.add(user(s, u, r.me, null));
            }
        }
        return list("results", results);
    }

    /** followees of uid = its fans (the app's naming), newest first. */
    private static JsonObject fans(AppServer s, Req r) {
        Model.User target = target(s, r.need("uid"));
        List<Model.User> found = new ArrayList<Model.User>();
        for (Model.Follow f : newestFirst(s.follows)) {
            if (f.to.equals(target._uid) && s.users.containsKey(f.from)) {
                found.add(s.users.get(f.from));
            }
        }
        return list("results", users(s, page(found, r, "page_count"), relationViewer(r), null));
    }

    /** followers of uid = the users it follows (the app's naming), newest first. */
    private static JsonObject followed(AppServer s, Req r) {
        Model.User target = target(s, r.need("uid"));
        List<Model.User> found = new ArrayList<Model.User>();
        for (Model.Follow f : newestFirst(s.follows)) {
            if (f.from.equals(target._uid) && s.users.containsKey(f.to)) {
                found.add(s.users.get(f.to));
            }
        }
        return list("results", users(s, page(found, r, "page_count"), relationViewer(r), null));
    }

    /** Friends: users that uid follows and that follow uid back. */
    private static JsonObject friends(AppServer s, Req r) {
        Model.User target = target(s, r.need("uid"));
        List<Model.User> found = new ArrayList<Model.User>();
        for (Model.Follow f : newestFirst(s.follows)) {
            if (f.from.equals(target._uid) && s.isFollowing(f.to, target._uid)) {
                found.add(s.users.get(f.to));
            }
        }
        return list("friends", users(s, page(found, r, "page_count"), r.me, null));
    }

    private static Model.User relationViewer(Req r) {
        return "1".equals(r.str("need_follow_relation")) ? r.me : null;
    }

    private static JsonObject follow(AppServer s, Req r, boolean add) {
        Model.User me = r.user();
        Model.User target = target(s, r.need("follow_id"));
        if (target == me) {
            throw new Fail(1004, "不能关注自己");
        }
        boolean following = s.isFollowing(me._uid, target._uid);
        if (add && !following) {
            s.follows.add(new Model.Follow(me._uid, target._uid, now()));
        } else if (!add) {
            for (Iterator<Model.Follow> it = s.follows.iterator(); it.hasNext(); ) {
                Model.Follow f = it.next();
                if (f.from.equals(me._uid) && f.to.equals(target._uid)) {
                    it.remove();
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("is_followed", add ? "1" : "0");
        return o;
    }

    /** New fans of the caller, newest first; is_followed = whether the caller follows back. */
    private static JsonObject infoList(AppServer s, Req r) {
        Model.User me = r.user();
        List<Model.Follow> mine = new ArrayList<Model.Follow>();
        for (Model.Follow f : newestFirst(s.follows)) {
            if (f.to.equals(me._uid) && s.users.containsKey(f.from)) {
                mine.add(f);
            }
        }
        JsonArray data = new JsonArray();
        for (Model.Follow f : page(mine, r, "count")) {
            JsonObject item = new JsonObject();
            item.add("user", user(s, s.users.get(f.from), me, null));
            item.addProperty("is_followed", s.isFollowing(me._uid, f.from));
            item.addProperty("followed_at", f.at);
            data.add(item);
        }
        return list("data", data);
    }

    // ---- Gifts, ranks, levels ----

    private static JsonObject giftList(AppServer s) {
        JsonArray results = new JsonArray();
        for (Model.Gift g : s.gifts) {
            results.add(AppServer.GSON.toJsonTree(g));
        }
        return list("results", results);
    }

    /**
     * The caller pays price x num diamonds; the receiver (uid, or the room's host) earns
     * ticket x num tickets; the caller's contribution and experience grow.
     */
    private static JsonObject sendGift(AppServer s, Req r, Model.Room room) {
        Model.User me = r.user();
        String giftId = r.need("gift_id");
        Model.Gift gift = null;
        for (Model.Gift g : s.gifts) {
            if (g.id.equals(giftId)) {
                gift = g;
            }
        }
        if (gift == null) {
            throw new Fail(3003, "礼物不存在");
        }
        if (room != null && !room.live) {
            throw new Fail(1006, "直播已结束");
        }
        Model.User to = r.str("uid") != null ? target(s, r.str("uid")) : room != null ? s.users.get(room.hostUid) : null;
        if (to == null) {
            throw new Fail(1004, "缺少参数: uid");
        }
        long num = r.num("gift_num", 1);
        if (num < 1) {
            throw new Fail(1004, "礼物数量不正确");
        }
        long cost = gift.price * num;
        long tickets = gift.ticket * num;
        if (me.diamond < cost) {
            throw new Fail(3001, "钻石余额不足，请充值");
        }
        me.diamond -= cost;
        me.contributeTicket += tickets;
        me.experience += cost;
        to.ticket += tickets;
        to.totalTicket += tickets;
        add(contributions(s, to._uid), me._uid, tickets);
        if (room != null) {
            room.ticket += tickets;
            add(room.contributions, me._uid, tickets);
        }
        Model.GiftSend send = new Model.GiftSend();
        send.fromUid = me._uid;
        send.toUid = to._uid;
        send.giftId = gift.id;
        send.num = (int) num;
        send.roomId = room == null ? null : room.id;
        send.at = now();
        s.giftSends.add(send);
        JsonObject o = ok();
        o.addProperty("diamond", me.diamond);
        o.addProperty("ticket", to.totalTicket);
        return o;
    }

    /** Givers to uid, most first; each row's total_ticket is what that giver gave uid. */
    private static JsonObject userRank(AppServer s, Req r) {
        Model.User target = target(s, r.need("uid"));
        JsonArray users = new JsonArray();
        for (Map.Entry<String, Long> e : page(ranked(contributions(s, target._uid)), r, "page_count")) {
            JsonObject u = user(s, s.users.get(e.getKey()), r.me, null);
            u.addProperty("total_ticket", String.valueOf(e.getValue()));
            users.add(u);
        }
        return list("users", users);
    }

    private static JsonObject roomRank(AppServer s, Req r) {
        Model.Room room = room(s, r);
        JsonArray users = new JsonArray();
        for (Map.Entry<String, Long> e : page(ranked(room.contributions), r, "page_count")) {
            JsonObject row = new JsonObject();
            row.addProperty("room_contribute_ticket", e.getValue());
            row.add("user", user(s, s.users.get(e.getKey()), r.me, room));
            users.add(row);
        }
        return list("users", users);
    }

    /** The caller's level, the next one and the caller's experience. */
    private static JsonObject nextLevel(AppServer s, Req r) {
        Model.User me = r.user();
        Model.Level current = s.levelFor(me.experience);
        Model.Level next = null;
        for (Model.Level l : s.levels) {
            if (next == null && l.experience > current.experience) {
                next = l;
            }
        }
        if (next == null) {
            // Top level: a virtual next level keeps the app's bar arithmetic finite.
            next = new Model.Level(current.grade + 1, Math.max(current.experience, me.experience) + 1);
        }
        JsonObject o = ok();
        o.add("current_level_info", AppServer.GSON.toJsonTree(current));
        o.add("next_level_info", AppServer.GSON.toJsonTree(next));
        o.addProperty("current_experience", me.experience);
        return o;
    }

    // ---- Pay and withdraw ----

    /** The top-up packages (pay/list) or the exchange list (pay/exchange_list). */
    private static JsonObject payList(List<?> items) {
        JsonArray results = new JsonArray();
        for (Object item : items) {
            results.add(AppServer.GSON.toJsonTree(item));
        }
        return list("results", results);
    }

    /** Records an order and answers WeChat pay parameters; nothing is ever paid here. */
    private static JsonObject payOrder(AppServer s, Req r) {
        long amount = r.num("amount", -1);
        if (amount <= 0 || amount > Integer.MAX_VALUE) {
            throw new Fail(1004, "金额不正确");
        }
        Model.PayOrder order = new Model.PayOrder();
        order.id = "wx" + now() + randomHex(4);
        order.tradeType = r.str("trade_type");
        order.platform = r.str("platform");
        order.amount = (int) amount;
        order.goodName = r.str("good_name");
        order.desc = r.str("desc");
        order.at = now();
        s.payOrders.add(order);
        String nonce = randomHex(8);
        String sign = AppServer.md5(order.id + nonce + order.at).toUpperCase();
        JsonObject data = new JsonObject();
        data.addProperty("pay_params", "appid=wxheydolocal&partnerid=heydo-local&prepayid=" + order.id
                + "&noncestr=" + nonce + "&timestamp=" + order.at + "&package=heydo-order&sign=" + sign);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private static JsonObject rate(AppServer s, Req r) {
        long ticket = r.num("ticket", -1);
        if (ticket < 0) {
            throw new Fail(1004, "映票数量不正确");
        }
        JsonObject o = ok();
        o.addProperty("money", ticket / (double) s.ticketsPerYuan);
        return o;
    }

    private static JsonObject withdraw(AppServer s, Req r) {
        Model.User me = r.user();
        String money = r.need("money");
        long yuan;
        try {
            yuan = Long.parseLong(money);
        } catch (NumberFormatException e) {
            throw new Fail(3004, "提现金额不正确");
        }
        if (yuan < s.withdrawMinYuan) {
            throw new Fail(3004, "提现金额不能少于" + s.withdrawMinYuan + "元");
        }
        if (r.str("alipay_account") == null) {
            throw new Fail(1004, "请填写支付宝账号");
        }
        if (r.str("name") == null) {
            throw new Fail(1004, "请填写真实姓名");
        }
        long tickets = yuan * s.ticketsPerYuan;
        if (me.ticket < tickets) {
            throw new Fail(3002, "映票不足");
        }
        me.ticket -= tickets;
        Model.Withdrawal w = new Model.Withdrawal();
        w.uid = me._uid;
        w.money = String.valueOf(yuan);
        w.withdraw_time = now();
        w.tickets = tickets;
        w.alipayAccount = r.str("alipay_account");
        w.name = r.str("name");
        w.fillInType = r.str("fill_in_type");
        w.platform = r.str("platform");
        s.withdrawals.add(w);
        JsonObject o = ok();
        o.addProperty("desc", "提现申请已提交，请等待审核");
        return o;
    }

    /** The caller's withdrawals, newest first; total = all but failed ones, in yuan. */
    private static JsonObject withdrawRecords(AppServer s, Req r) {
        Model.User me = r.user();
        List<Model.Withdrawal> mine = new ArrayList<Model.Withdrawal>();
        double total = 0;
        for (Model.Withdrawal w : newestFirst(s.withdrawals)) {
            if (me._uid.equals(w.uid)) {
                mine.add(w);
                if (!"失败".equals(w.status)) {
                    total += Double.parseDouble(w.money);
                }
            }
        }
        JsonArray results = new JsonArray();
        for (Model.Withdrawal w : page(mine, r, "page_count")) {
            JsonObject item = new JsonObject();
            item.addProperty("money", w.money);
            item.addProperty("status", w.status);
            item.addProperty("withdraw_time", w.withdraw_time);
            results.add(item);
        }
        JsonObject o = list("results", results);
        o.addProperty("total", total == Math.rint(total) ? String.valueOf((long) total) : String.format("%.2f", total));
        return o;
    }

    // ---- Uploads, push, share ----

    private static JsonObject imageSign(AppServer s, Req r) {
        r.user();
        String sign = randomHex(16);
        s.uploadSigns.add(sign);
        JsonObject o = ok();
        o.addProperty("sign", sign);
        return o;
    }

    private static JsonObject pushInfo(AppServer s, Req r) {
        Model.PushClient c = new Model.PushClient();
        c.guid = r.guid;
        c.uid = r.me == null ? null : r.me._uid;
        c.clientId = r.need("client_id");
        c.platform = r.str("platform");
        c.osver = r.str("osver");
        s.pushClients.put(String.valueOf(r.guid), c);
        return ok();
    }

    private static JsonObject shareSuccess(AppServer s, Req r) {
        s.shares.add(event(r, null, r.str("type")));
        return ok();
    }

    // ---- Rooms ----

    /** A new live room of the caller (ending any other live room of theirs). */
    private static JsonObject createRoom(AppServer s, Req r) {
        Model.User me = r.user();
        if (s.levelFor(me.experience).grade < s.liveLevel) {
            throw new Fail(2002, "等级达到" + s.liveLevel + "级才能直播");
        }
        for (Model.Room old : s.rooms.values()) {
            if (old.live && old.hostUid.equals(me._uid)) {
                end(old);
            }
        }
        String name = r.str("room_name");
        Model.Room room = new Model.Room(String.valueOf(s.nextRoomNo++), me._uid, name == null ? "" : name, now());
        room.secret = "1".equals(r.str("is_secret"));
        s.rooms.put(room.id, room);
        JsonObject o = live(s, room, me);
        o.addProperty("status", "success");
        o.add("room_members", new JsonArray());
        o.addProperty("sys_info", s.sysInfo);
        return o;
    }

    private static JsonObject uploadRoom(AppServer s, Req r) {
        Model.Room room = room(s, r);
        if (r.str("chat_id") != null) {
            room.chatId = r.str("chat_id");
        }
        return ok();
    }

    private static JsonObject periodic(AppServer s, Req r) {
        Model.Room room = room(s, r);
        room.memberCount = (int) r.num("member_count", room.memberCount);
        room.loveCount = (int) r.num("love_count", room.loveCount);
        room.ticket = Math.max(room.ticket, r.num("ticket", room.ticket));
        return ok();
    }

    private static JsonObject enterRoom(AppServer s, Req r) {
        Model.Room room = room(s, r);
        if (!room.live) {
            throw new Fail(2001, "直播已结束");
        }
        Model.User u = r.str("uid") != null ? target(s, r.str("uid")) : r.user();
        if (!u._uid.equals(room.hostUid) && !room.members.contains(u._uid)) {
            room.members.add(u._uid);
            room.memberCount++;
        }
        JsonObject o = ok();
        o.addProperty("sys_info", s.sysInfo);
        return o;
    }

    private static JsonObject exitRoom(AppServer s, Req r) {
        Model.Room room = room(s, r);
        Model.User u = r.str("uid") != null ? s.user(r.str("uid")) : r.me;
        if (u != null && room.members.remove(u._uid)) {
            room.memberCount = Math.max(0, room.memberCount - 1);
        }
        return ok();
    }

    private static JsonObject roomInfo(AppServer s, Req r) {
        Model.Room room = room(s, r);
        JsonObject o = live(s, room, r.me);
        o.addProperty("status", "success");
        o.add("room_members", users(s, idsToUsers(s, room.members), r.me, room));
        o.addProperty("sys_info", s.sysInfo);
        return o;
    }

    private static JsonObject members(AppServer s, Req r) {
        Model.Room room = room(s, r);
        return list("data", users(s, page(idsToUsers(s, room.members), r, "page_count"), r.me, room));
    }

    private static JsonObject robots(AppServer s, Req r) {
        List<Model.User> robots = new ArrayList<Model.User>();
        for (Model.User u : s.users.values()) {
            if (u.robot) {
                robots.add(u);
            }
        }
        return list("data", users(s, robots, null, null));
    }

    private static JsonObject bypass(AppServer s, Req r) {
        Model.Room room = room(s, r);
        if (r.str("channel_id") != null) {
            room.channelId = r.str("channel_id");
        }
        if (r.str("rtmp_url") != null) {
            room.rtmpUrl = r.str("rtmp_url");
        }
        if (r.str("hls_url") != null) {
            room.hlsUrl = r.str("hls_url");
        }
        return ok();
    }

    /** Ends the room; answers its final figures. */
    private static JsonObject closeRoom(AppServer s, Req r) {
        Model.Room room = room(s, r);
        end(room);
        JsonObject o = live(s, room, r.me);
        o.addProperty("status", "success");
        return o;
    }

    private static JsonObject admin(AppServer s, Req r, boolean set) {
        Model.Room room = room(s, r);
        Model.User u = target(s, r.need("uid"));
        if (set) {
            room.admins.add(u._uid);
        } else {
            room.admins.remove(u._uid);
        }
        return ok();
    }

    private static JsonObject report(AppServer s, Req r) {
        s.reports.add(event(r, r.str("room_id"), r.params.get("desc")));
        return ok();
    }

    /** Live rooms, newest first: all of them, or those whose host the caller follows. */
    private static JsonObject roomList(AppServer s, Req r, boolean followedOnly) {
        Model.User me = followedOnly ? r.user() : r.me;
        List<Model.Room> found = new ArrayList<Model.Room>();
        for (Model.Room room : s.rooms.values()) {
            if (room.live && (!followedOnly || s.isFollowing(me._uid, room.hostUid))) {
                found.add(room);
            }
        }
        Collections.sort(found, new Comparator<Model.Room>() {
            @Override
            public int compare(Model.Room a, Model.Room b) {
                int byTime = Long.compare(b.createdAt, a.createdAt);
                return byTime != 0 ? byTime : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        JsonArray data = new JsonArray();
        for (Model.Room room : page(found, r, "page_count")) {
            data.add(live(s, room, me));
        }
        return list("data", data);
    }

    private static JsonObject admission(AppServer s, Req r) {
        Model.User u = r.str("uid") != null ? target(s, r.str("uid")) : r.user();
        JsonObject o = ok();
        o.addProperty("data", String.valueOf(u.recordAdmission));
        return o;
    }

    private static JsonObject recordFinished(AppServer s, Req r) {
        Model.Event e = event(r, null, r.need("vid"));
        if (r.str("uid") != null) {
            e.uid = target(s, r.str("uid"))._uid;
        }
        s.records.add(e);
        return ok();
    }

    // ---- JSON shapes ----

    /** A UserEntity. is_followed is relative to viewer; the room flags to room. */
    static JsonObject user(AppServer s, Model.User u, Model.User viewer, Model.Room room) {
        int fans = 0;
        int following = 0;
        for (Model.Follow f : s.follows) {
            if (f.to.equals(u._uid)) {
                fans++;
            }
            if (f.from.equals(u._uid)) {
                following++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("_uid", u._uid);
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("logo", u.logo);
        o.addProperty("logo_big", u.logo_big);
        o.addProperty("poster", u.poster);
        o.addProperty("area", u.area);
        o.addProperty("desc", u.desc);
        o.addProperty("gender", u.gender);
        o.addProperty("level_desc", String.valueOf(s.levelFor(u.experience).grade));
        o.addProperty("diamond", u.diamond);
        o.addProperty("ticket", u.ticket);
        o.addProperty("total_ticket", String.valueOf(u.totalTicket));
        o.addProperty("contribute_ticket", String.valueOf(u.contributeTicket));
        o.addProperty("followee_count", String.valueOf(fans));
        o.addProperty("follower_count", String.valueOf(following));
        o.addProperty("is_followed", viewer != null && s.isFollowing(viewer._uid, u._uid) ? "1" : "0");
        o.addProperty("is_admin", room != null && room.admins.contains(u._uid) ? 1 : 0);
        o.addProperty("is_block_speak", room != null && room.blocked.contains(u._uid) ? 1 : 0);
        o.addProperty("has_praised", room != null && room.praised.contains(u._uid) ? 1 : 0);
        return o;
    }

    /** A LiveEntity: {user: host, room: {...}}. */
    static JsonObject live(AppServer s, Model.Room room, Model.User viewer) {
        JsonObject r = new JsonObject();
        r.addProperty("id", room.id);
        r.addProperty("name", room.name);
        r.addProperty("member_count", room.memberCount);
        r.addProperty("love_count", room.loveCount);
        r.addProperty("chat_id", room.chatId);
        r.addProperty("hls_url", room.hlsUrl);
        r.addProperty("rtmp_url", room.rtmpUrl);
        r.addProperty("ticket", room.ticket);
        JsonObject o = new JsonObject();
        Model.User host = s.users.get(room.hostUid);
        if (host != null) {
            o.add("user", user(s, host, viewer, room));
        }
        o.add("room", r);
        return o;
    }

    private static JsonArray users(AppServer s, List<Model.User> list, Model.User viewer, Model.Room room) {
        JsonArray array = new JsonArray();
        for (Model.User u : list) {
            array.add(user(s, u, viewer, room));
        }
        return array;
    }

    private static JsonObject list(String key, JsonElement items) {
        JsonObject o = ok();
        o.add(key, items);
        return o;
    }

    // ---- Helpers ----

    private static Model.User target(AppServer s, String id) {
        Model.User u = s.user(id);
        if (u == null) {
            throw new Fail(1005, "用户不存在");
        }
        return u;
    }

    private static Model.Room room(AppServer s, Req r) {
        Model.Room room = s.room(r.need("room_id"));
        if (room == null) {
            throw new Fail(1006, "房间不存在");
        }
        return room;
    }

    private static void end(Model.Room room) {
        room.live = false;
        room.closedAt = now();
        room.members.clear();
    }

    private static List<Model.User> idsToUsers(AppServer s, List<String> ids) {
        List<Model.User> list = new ArrayList<Model.User>();
        for (String id : ids) {
            if (s.users.containsKey(id)) {
                list.add(s.users.get(id));
            }
        }
        return list;
    }

    /** Page `page` (from 1) of `countKey` items (default 20). */
    private static <T> List<T> page(List<T> all, Req r, String countKey) {
        long page = Math.max(1, r.num("page", 1));
        long count = r.num(countKey, 20);
        count = count < 1 ? 20 : count;
        long from = (page - 1) * count;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Map.Entry<String, Long>> ranked(Map<String, Long> amounts) {
        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(amounts.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return Long.compare(b.getValue(), a.getValue());
            }
        });
        return list;
    }

    private static Map<String, Long> contributions(AppServer s, String receiver) {
        Map<String, Long> map = s.userContributions.get(receiver);
        if (map == null) {
            map = new LinkedHashMap<String, Long>();
            s.userContributions.put(receiver, map);
        }
        return map;
    }

    private static void add(Map<String, Long> map, String key, long amount) {
        Long old = map.get(key);
        map.put(key, (old == null ? 0 : old) + amount);
    }

    private static Model.Event event(Req r, String roomId, String text) {
        Model.Event e = new Model.Event();
        e.guid = r.guid;
        e.uid = r.me == null ? null : r.me._uid;
        e.roomId = roomId;
        e.text = text;
        e.at = now();
        return e;
    }

    private static String newSig(AppServer s, Model.User u) {
        String sig = "sig-" + u._uid + "-" + randomHex(12);
        s.sigs.put(u._uid, sig);
        return sig;
    }

    static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
