// The app's server, a working replacement used by the tests and the start command: its state records.
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The records the server keeps in memory, all with public fields so tests can read and change
 * them (lock the AppServer instance while doing so). Ids are strings as the app sends them.
 */
public final class Model {

    private Model() {
    }

    /** An account. The JSON counts (fans, follows) are computed from AppServer.follows. */
    public static class User {
        /** Internal id: IM identifier and push alias. */
        public String _uid;
        /** Public id shown to users. */
        public String uid;
        public String nickname;
        public String logo;
        public String logo_big;
        public String poster;
        public String area = "";
        public String desc = "";
        /** "1" man, "2" woman. */
        public String gender = "1";
        public long diamond;
        /** Tickets that can still be withdrawn. */
        public long ticket;
        /** Tickets ever received. */
        public long totalTicket;
        /** Tickets given to others (through gifts). */
        public long contributeTicket;
        /** Decides the level through AppServer.levels. */
        public long experience;
        /** Every request of a banned account answers errcode 2001. */
        public boolean banned;
        /** Robots are listed by room/robots and kept out of search. */
        public boolean robot;
        /** Phone of an SMS account, or null. */
        public String phone;
        /** Third-party source ("2", "3", "5") and identity, or null. */
        public String source;
        public String openId;
        /** Answered by record/admission as "true"/"false". */
        public boolean recordAdmission;

        public User(String internalId, String publicId, String nickname) {
            this._uid = internalId;
            this.uid = publicId;
            this.nickname = nickname;
        }
    }

    /** `from` follows `to` (both _uid), since `at` (seconds). */
    public static class Follow {
        public String from;
        public String to;
        public long at;

        public Follow(String from, String to, long at) {
            this.from = from;
            this.to = to;
            this.at = at;
        }
    }

    /** A live room. Only live rooms are listed. */
    public static class Room {
        /** Numeric, as the app parses it with Integer.parseInt. */
        public String id;
        public String name = "";
        /** IM group id; create sets it to the room id, room/upload to what the host sends. */
        public String chatId;
        public String hostUid;
        public boolean live = true;
        public boolean secret;
        public int memberCount;
        public int loveCount;
        public long ticket;
        public String hlsUrl = "";
        public String rtmpUrl = "";
        public String channelId = "";
        /** Seconds. */
        public long createdAt;
        public long closedAt;
        /** _uids of the audience, in order of entering. */
        public List<String> members = new ArrayList<String>();
        public Set<String> admins = new HashSet<String>();
        public Set<String> blocked = new HashSet<String>();
        public Set<String> praised = new HashSet<String>();
        /** Tickets given in this room, by giver _uid. */
        public Map<String, Long> contributions = new LinkedHashMap<String, Long>();

        public Room(String id, String hostUid, String name, long createdAt) {
            this.id = id;
            this.chatId = id;
            this.hostUid = hostUid;
            this.name = name;
            this.createdAt = createdAt;
        }
    }

    public static class Gift {
        public String id;
        public String name;
        public String logo;
        /** Diamonds the sender pays. */
        public int price;
        /** Tickets the receiver earns. */
        public int ticket;
        /** 0 banner, 1 and 2 full-screen animations. */
        public int animation_type;
        /** 1: can be sent as a combo. */
        public int continuity;
        public boolean is_flower;

        public Gift(String id, String name, String logo, int price, int ticket, int animationType,
                    int continuity, boolean isFlower) {
            this.id = id;
            this.name = name;
            this.logo = logo;
            this.price = price;
            this.ticket = ticket;
            this.animation_type = animationType;
            this.continuity = continuity;
            this.is_flower = isFlower;
        }
    }

    /** One gift sending, as recorded. roomId is null for a private-chat gift. */
    public static class GiftSend {
        public String fromUid;
        public String toUid;
        public String giftId;
        public int num;
        public String roomId;
        public long at;
    }

    /** A top-up package: price in cents, diamonds as display text. */
    public static class TopUpPackage {
        public int money;
        public String diamon;
        public String desc;

        public TopUpPackage(int money, String diamon, String desc) {
            this.money = money;
            this.diamon = diamon;
            this.desc = desc;
        }
    }

    /** An item of the exchange list (tickets to diamonds). */
    public static class Exchange {
        public long ticket;
        public long diamond;
        public String desc;

        public Exchange(long ticket, long diamond, String desc) {
            this.ticket = ticket;
            this.diamond = diamond;
            this.desc = desc;
        }
    }

    /** A level: reached from this much experience. */
    public static class Level {
        public int grade;
        public long experience;

        public Level(int grade, long experience) {
            this.grade = grade;
            this.experience = experience;
        }
    }

    /** The version app/init announces. upgrade_type "0": none, "1": forced, else optional. */
    public static class Version {
        public String upgrade_type = "0";
        public String version = "1.0.0";
        public String desc = "";
        public String download_url;
    }

    /** A payment order. It is never paid here. */
    public static class PayOrder {
        public String id;
        public String tradeType;
        public String platform;
        public int amount;
        public String goodName;
        public String desc;
        public long at;
    }

    /** A withdrawal. money in yuan as text; status is display text ("审核中", "成功", "失败"). */
    public static class Withdrawal {
        public String uid;
        public String money;
        public String status = "审核中";
        public long withdraw_time;
        public long tickets;
        public String alipayAccount;
        public String name;
        public String fillInType;
        public String platform;
    }

    /** A stored upload or served file. */
    public static class StoredFile {
        public String name;
        public String contentType;
        public byte[] bytes;

        public StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A push client id of a device. */
    public static class PushClient {
        public String guid;
        public String uid;
        public String clientId;
        public String platform;
        public String osver;
    }

    /** A report (room/report) or a share (share/success). */
    public static class Event {
        public String guid;
        public String uid;
        public String roomId;
        public String text;
        public long at;
    }
}
