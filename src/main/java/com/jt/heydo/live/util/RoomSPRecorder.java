/*
 * Keeps a record of the room the user is in, in a private shared-preferences file, and later tells
 * the server that the user has left it. record saves the room id, the group id and a creator flag,
 * clear wipes the file, and report reads a saved room back and sends one request. The preferences
 * handle is opened from the Context passed on the first call to any of these methods and is reused
 * after that. The class is used through the one instance that getInstance creates.
 */
package com.jt.heydo.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public class RoomSPRecorder {
    private final String ROMM_RECORDER = "room_recorder";
    private final String KEY_ROOM_ID = "room_id";
    private final String KEY_GROUP_ID = "group_id";
    private final String KEY_IS_CREATOR = "is_creator";
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static RoomSPRecorder roomSPRecorder;
    /**
     * Null until record, clear or report first runs; Context arguments on later calls are not used
     * to reopen it.
     */
    private SharedPreferences sp;

    public static RoomSPRecorder getInstance() {
        if (roomSPRecorder == null) {
            roomSPRecorder = new RoomSPRecorder();
        }
        return roomSPRecorder;
    }

    public void record(Context context, String roomId, String groupId, boolean isCreator) {
        if (sp == null) {
            sp = context.getSharedPreferences(ROMM_RECORDER, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ROOM_ID, roomId);
        editor.putString(KEY_GROUP_ID, groupId);
        editor.putBoolean(KEY_IS_CREATOR, isCreator);
        // commit writes synchronously and returns only after the values are saved, unlike apply.
        editor.commit();
    }

    public void clear(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(ROMM_RECORDER, Context.MODE_PRIVATE);
        }
        // After this, report finds an empty room id and sends nothing.
        sp.edit().clear().commit();
    }

    public void report(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(ROMM_RECORDER, Context.MODE_PRIVATE);
        }
        // A missing or empty room id means no room is recorded, so no request is made.
        if (!TextUtils.isEmpty(sp.getString(KEY_ROOM_ID, ""))) {
            String roomId = sp.getString(KEY_ROOM_ID, "");
            String groupId = sp.getString(KEY_GROUP_ID, "");
            boolean isCreator = sp.getBoolean(KEY_IS_CREATOR, false);
            // A creator's room is reported as closed; anyone else is reported as having exited.
            if (isCreator) {
                uploadCloseRoom(context, roomId);
            } else {
                uploadExitRoom(context, roomId);
            }
        }
    }
    private void uploadExitRoom(Context context, String roomId) {
        long localtime = System.currentTimeMillis();
        // Estimates the server clock as the last known server timestamp plus the local seconds
        // elapsed since it was taken; for example, server 1000, stored local 990 and now 995000 ms
        // gives 1000 + (995 - 990) = 1005.
        long servertime = HeydoApplication.instance.getServerTimeStamp()
                + (localtime / 1000 - HeydoApplication.instance.getLocalTimeStamp());
        String _t_ = String.valueOf(servertime);
        HashMap<String, String> map = new HashMap<>();
        map.put("room_id", String.valueOf(roomId));
        map.put("guid", Util.getGuid());
        map.put(Const.Params.USER_ID, HeydoApplication.instance.getMyselfUserInfo().getUser().get_uid());
        // The timestamp and the parameter map are passed to SignatureGenerator to build the
        // request URL; the exit request also carries the current user's id, which the close
        // request does not.
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_EXIT_ROOM,
                map, _t_);
        // The request is built and executed with nothing here reading its result.
        RequestHelper helper = new RequestHelper(context, null);
        helper.getNewTaskBuilder().setPath(url)
                .build()
                .execute();
    }
    private void uploadCloseRoom(Context context, String roomId) {
        long localtime = System.currentTimeMillis();
        long servertime = HeydoApplication.instance.getServerTimeStamp()
                + (localtime / 1000 - HeydoApplication.instance.getLocalTimeStamp());
        String _t_ = String.valueOf(servertime);
        HashMap<String, String> map = new HashMap<>();
        map.put(Const.Params.GUID, Util.getGuid());
        map.put(Const.Params.ROOM_ID, String.valueOf(roomId));
        String url = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_CLOSE_ROOM,
                map, _t_);
        RequestHelper helper = new RequestHelper(context, null);
        // The same map that was put into the generated URL is also attached as the request
        // parameters.
        helper.getNewTaskBuilder().setPath(url).setMethod(FProtocol.HttpMethod.GET)
                .setPostParameters(map)
                .build()
                .execute();
    }
}
