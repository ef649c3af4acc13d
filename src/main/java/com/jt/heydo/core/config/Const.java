package com.jt.heydo.core.config;

/**
 * 服务器地址和请求参数名
 */
public class Const {

    public static class FcUrls {
        /**
         * The app's server. The Java system property "heydo.base_url" sets it; the default is this
         * machine. It ends with "/", and every URL below starts with it.
         */
        public static final String BASE_URL = System.getProperty("heydo.base_url", "http://localhost:18089/");

        /** Intent extra that carries the download URL of a new version. */
        public static final String KEY_UPDATE_URL = "url";

        // Templates: filled with String.format in the order of their %s; _t_ and _s_ come last.
        public static final String URL_APP_INITAL = BASE_URL + "app/init?guid=%s";
        public static final String URL_USER_INFO = BASE_URL + "user/info?uid=%s&guid=%s&need_follow=%s&_t_=%s&_s_=%s";
        public static final String URL_USER_INFO_AND_CHECK_FOLLOW = BASE_URL + "user/info_follow?uid=%s&guid=%s&need_follow=%s&_t_=%s&_s_=%s";
        public static final String URL_UPLOAD_SHARE_SUCCESS = BASE_URL + "share/success?type=share&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_FOLLOWEE_ROOM = BASE_URL + "room/followee?page=%s&page_count=20&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_SQUARE_ROOM = BASE_URL + "room/square?page=%s&page_count=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_CONTRIBUTE_TICKET_RANK_USER = BASE_URL + "rank/user?uid=%s&page=%s&page_count=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_FOLLOWEES = BASE_URL + "user/followees?uid=%s&page=%s&page_count=%s&need_follow_relation=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_FOLLOWERS = BASE_URL + "user/followers?uid=%s&page=%s&page_count=%s&need_follow_relation=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_BATCH_USER_INFO = BASE_URL + "user/batch?uids=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_GIFT_LIST = BASE_URL + "gift/list?guid=%s&_t_=%s&_s_=%s";
        /** Tickets-to-diamonds exchange list (TopUpExchangeActivity in exchange mode). */
        public static final String URL_GET_EXCHANGE_LIST = BASE_URL + "pay/exchange_list?guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_IMAGE_SIGN = BASE_URL + "image/sign?type=upload&file_id=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_INFO_LIST = BASE_URL + "info/list?page=%s&count=20&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_INIMATE_LIST = BASE_URL + "user/intimate?uid=%s&page=%s&page_count=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_NEXT_LEVEL_INFO = BASE_URL + "level/next?level_id=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_ROOM_INFO = BASE_URL + "room/info?room_id=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_GET_ROOM_MEMBER_INFO = BASE_URL + "room/members?room_id=%s&page=%s&page_count=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_ROOM_CONTRIBUTE_TICKET_RANK = BASE_URL + "rank/room?room_id=%s&page=%s&page_count=%s&guid=%s&_t_=%s&_s_=%s";
        public static final String URL_SEARCH = BASE_URL + "user/search?keyword=%s&guid=%s&_t_=%s&_s_=%s";
        /** Web page of a live room, for sharing: the host label and the stream name. */
        public static final String URL_SHARE = BASE_URL + "share/live?host=%s&stream=%s";
        /** Unsigned: room, user and guid. */
        public static final String URL_UPLOAD_SET_ADMIN_INFO = BASE_URL + "room/admin/set?room_id=%s&uid=%s&guid=%s";
        public static final String URL_UPLOAD_UNSET_ADMIN_INFO = BASE_URL + "room/admin/unset?room_id=%s&uid=%s&guid=%s";

        /** Web pages. */
        public static final String URL_PROTOCOL = BASE_URL + "protocol.html";
        /** Common questions about income and withdrawal (PersonalIncomeActivity). */
        public static final String URL_COMMON_PROBLEM = BASE_URL + "help/income.html";

        // Bases for SignatureGenerator.generateUrl, which appends the parameters, _t_ and _s_.
        public static final String URL_SIG_REFRESH = BASE_URL + "user/sig";
        public static final String URL_UPLOAD_PUSH_INFO = BASE_URL + "push/info";
        public static final String URL_ADD_FOLLOW = BASE_URL + "follow/add";
        public static final String URL_REMOVE_FOLLOW = BASE_URL + "follow/remove";
        public static final String URL_GET_PAY_LIST = BASE_URL + "pay/list";
        public static final String URL_LOGIN = BASE_URL + "user/login";
        public static final String URL_GET_SMS_IDENTITY_NUMBER = BASE_URL + "sms/code";
        public static final String URL_LOGOUT = BASE_URL + "user/logout";
        public static final String URL_PAY = BASE_URL + "pay/order";
        public static final String URL_UPDATE_USER_INFO = BASE_URL + "user/update";
        public static final String URL_WITHDRAW = BASE_URL + "withdraw/apply";
        public static final String URL_TICKET_RATE_MONEY = BASE_URL + "withdraw/rate";
        public static final String URL_WITHDRAWAL_RECORD = BASE_URL + "withdraw/records";
        public static final String URL_UPLOAD_IM_GIFT_SEND_INFO = BASE_URL + "gift/send_im";
        public static final String URL_UPLOAD_ROOM_GIFT_SEND_INFO = BASE_URL + "gift/send_room";
        public static final String URL_CREATE_ROOM = BASE_URL + "room/create";
        public static final String URL_UPLOAD_ROOM_INFO = BASE_URL + "room/upload";
        public static final String URL_UPLOAD_ROOM_INFO_PERIODIC = BASE_URL + "room/periodic";
        public static final String URL_REPORT = BASE_URL + "room/report";
        public static final String URL_GET_ADMISSION_RECORD = BASE_URL + "record/admission";
        public static final String URL_UPLOAD_RECORD_FINISHED = BASE_URL + "record/finished";
        public static final String URL_GET_ROBOT_LIST = BASE_URL + "room/robots";
        public static final String URL_ENTER_ROOM = BASE_URL + "room/enter";
        public static final String URL_EXIT_ROOM = BASE_URL + "room/exit";
        public static final String URL_UPLOAD_BYPASS_LIVE = BASE_URL + "room/bypass";
        public static final String URL_UPLOAD_CLOSE_ROOM = BASE_URL + "room/close";
    }

    public static class Params {
        public static final String GUID = "guid";
        public static final String USER_ID = "uid";
        public static final String ROOM_ID = "room_id";
        public static final String PAGE = "page";
        public static final String PAGE_COUNT = "page_count";
        public static final String PLATFORM = "platform";
        public static final String DESC = "desc";
        public static final String TICKET = "ticket";
        public static final String DOC = "doc";
        public static final String SOURCE = "source";
        public static final String USER_KEY = "user_key";
        public static final String OPEN_ID = "open_id";
        public static final String PHONE = "phone";
        public static final String SMSCODE = "smscode";
        public static final String NICK_NAME = "nickname";
        public static final String GENDER = "gender";
        public static final String AREA = "area";
        public static final String LOGO = "logo";
        public static final String GIFT_ID = "gift_id";
        public static final String GIFT_NUM = "gift_num";
        public static final String FILL_IN_TYPE = "fill_in_type";
        public static final String ALIPAY_ACCOUNT = "alipay_account";
        public static final String NAME = "name";
        public static final String MONEY = "money";
        public static final String VID = "vid";
    }
}
