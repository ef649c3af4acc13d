// The app's server, a working replacement used by the tests and the start command: the seed state.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Five users (three of them live), five robots, a few follows and gifts, the gift catalogue,
 * pay packages and the level table. Phones 13800000001..5 belong to the users (log in with the
 * SMS code that sms/code prints).
 */
final class Seed {

    /** A 1x1 PNG; every image the server serves is this (images never decode under the test host). */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Seed() {
    }

    static void fill(AppServer s) {
        long now = Api.now();
        s.liveLevel = 1;
        s.sysInfo = "欢迎来到直播间！请文明发言，禁止发布违法违规内容。";
        s.ticketsPerYuan = 10;
        s.withdrawMinYuan = 10;
        s.nextUserNo = 10001;
        s.nextRoomNo = 1001;
        s.nextFileNo = 1;
        s.version = new Model.Version();
        s.version.download_url = s.url("download/heydo.apk");
        s.startImage = s.url("files/start.png");
        s.apkBytes = AppServer.utf8("PK\u0003\u0004 heydo update package (placeholder)");
        file(s, "start.png");
        file(s, "avatar-default.png");
        file(s, "poster-default.png");

        for (int grade = 1; grade <= 100; grade++) {
            s.levels.add(new Model.Level(grade, 10L * (grade - 1) * grade));
        }

        Model.User lu = user(s, "小鹿", "2", "北京", "每晚八点不见不散~", 1500, 5000);
        Model.User jie = user(s, "阿杰", "1", "上海", "吉他弹唱，点歌请刷礼物", 800, 1200);
        Model.User tang = user(s, "糖糖", "2", "成都", "深夜电台主播", 300, 300);
        Model.User hai = user(s, "大海", "1", "广州", "爱看直播的程序员", 2500, 20000);
        Model.User yu = user(s, "小雨", "2", "杭州", "", 0, 0);
        lu.ticket = 1200;
        lu.totalTicket = 1800;
        jie.ticket = 260;
        jie.totalTicket = 260;
        hai.contributeTicket = 1520;
        yu.contributeTicket = 540;

        String[] robots = {"路人甲", "吃瓜群众", "夜猫子", "小可爱", "追风少年"};
        for (int i = 0; i < robots.length; i++) {
            Model.User r = new Model.User("r" + (90001 + i), String.valueOf(90001 + i), robots[i]);
            r.robot = true;
            r.gender = i % 2 == 0 ? "1" : "2";
            r.experience = 10L * i * (i + 1);
            art(s, r);
            s.users.put(r._uid, r);
        }

        follow(s, hai, lu, now - 86400);
        follow(s, hai, jie, now - 7200);
        follow(s, yu, lu, now - 3600);
        follow(s, jie, lu, now - 1800);
        follow(s, lu, hai, now - 600);

        Model.Room r1 = room(s, lu, "一起聊天吧", now - 3600);
        Model.Room r2 = room(s, jie, "吉他弹唱", now - 1800);
        room(s, tang, "深夜电台", now - 600);
        r1.members.add(yu._uid);
        r1.memberCount = 1;
        r1.loveCount = 66;
        r1.ticket = 1020;
        r1.contributions.put(hai._uid, 1000L);
        r1.contributions.put(yu._uid, 20L);
        r2.loveCount = 12;
        r2.ticket = 260;
        r2.contributions.put(hai._uid, 260L);
        Map<String, Long> toLu = new LinkedHashMap<String, Long>();
        toLu.put(hai._uid, 1260L);
        toLu.put(yu._uid, 540L);
        s.userContributions.put(lu._uid, toLu);
        Map<String, Long> toJie = new LinkedHashMap<String, Long>();
        toJie.put(hai._uid, 260L);
        s.userContributions.put(jie._uid, toJie);

        gift(s, "1", "鲜花", 1, 1, 0, 1, true);
        gift(s, "2", "棒棒糖", 2, 2, 0, 1, false);
        gift(s, "3", "么么哒", 10, 10, 0, 1, false);
        // The full-screen animations (type 1) are the app's own: 宾利, 大灰机 and 宇宙飞船.
        gift(s, "4", "宾利", 500, 500, 1, 0, false);
        gift(s, "5", "游艇", 1000, 1000, 2, 0, false);

        s.packages.add(new Model.TopUpPackage(600, "60", "60钻石"));
        s.packages.add(new Model.TopUpPackage(3000, "300", "300钻石"));
        s.packages.add(new Model.TopUpPackage(9800, "980", "980钻石"));
        s.packages.add(new Model.TopUpPackage(29800, "2980", "2980钻石"));
        s.exchanges.add(new Model.Exchange(100, 10, "100映票兑换10钻石"));
        s.exchanges.add(new Model.Exchange(1000, 100, "1000映票兑换100钻石"));
    }

    private static Model.User user(AppServer s, String nickname, String gender, String area, String desc,
                                   long experience, long diamond) {
        Model.User u = s.newUser(nickname);
        u.gender = gender;
        u.area = area;
        u.desc = desc;
        u.experience = experience;
        u.diamond = diamond;
        u.phone = "138000" + String.format("%05d", Integer.parseInt(u.uid) - 10000);
        art(s, u);
        return u;
    }

    private static void art(AppServer s, Model.User u) {
        u.logo = s.url("files/" + file(s, "avatar-" + u.uid + ".png"));
        u.logo_big = u.logo;
        u.poster = s.url("files/" + file(s, "poster-" + u.uid + ".png"));
    }

    private static Model.Room room(AppServer s, Model.User host, String name, long createdAt) {
        Model.Room room = new Model.Room(String.valueOf(s.nextRoomNo++), host._uid, name, createdAt);
        String stream = "room" + room.id + "_1";
        room.rtmpUrl = "rtmp://" + java.net.URI.create(s.baseUrl).getHost() + "/live/" + stream;
        room.hlsUrl = s.url(stream + ".m3u8");
        s.rooms.put(room.id, room);
        return room;
    }

    private static void follow(AppServer s, Model.User from, Model.User to, long at) {
        s.follows.add(new Model.Follow(from._uid, to._uid, at));
    }

    private static void gift(AppServer s, String id, String name, int price, int ticket, int animation,
                             int continuity, boolean flower) {
        String logo = s.url("files/" + file(s, "gift-" + id + ".png"));
        s.gifts.add(new Model.Gift(id, name, logo, price, ticket, animation, continuity, flower));
    }

    private static String file(AppServer s, String name) {
        s.files.put(name, new Model.StoredFile(name, "image/png", PNG));
        return name;
    }
}
