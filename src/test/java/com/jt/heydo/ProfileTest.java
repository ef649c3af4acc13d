/*
 * Robolectric tests of the My tab and of editing the profile against the in-process server. Each
 * edit opens PersonalEditAttributeActivity from a profile row, changes its single text box and
 * returns with `saveBackToProfile`. Server state is read and written only through `onServer`,
 * which holds the server's lock. Avatar tests play the system's part: the app's outside intents
 * (pick, capture, crop) are recorded in `driver.external`, and the test waits for each one with
 * `outside` and answers it with `receiveResult`, so every step needs the previous intent to have
 * been started.
 */
package com.jt.heydo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.personal.me.PersonalEditAttributeActivity;
import com.jt.heydo.personal.me.PersonalIncomeActivity;
import com.jt.heydo.personal.me.PersonalInfoActivity;
import com.jt.heydo.personal.me.TopUpExchangeActivity;
import com.jt.heydo.personal.setting.AboutActivity;
import com.jt.heydo.personal.setting.SettingActivity;
import com.jt.heydo.personal.user.ContributionRankActivity;
import com.jt.heydo.personal.user.FollowActivity;
import com.jt.heydo.personal.user.UserLevelActivity;
import com.jt.heydo.ui.view.SelectHeadPicPopwindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.function.Supplier;

import server.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab, the profile screen, editing one field and a new avatar. */
public class ProfileTest extends AppTest {

    @Test
    public void myTabShowsServerProfileAndRowsOpenScreens() {
        startLoggedIn("u10001");
        // Changed after login, so seeing 4321 proves the tab asked the server when it was opened.
        onServer(() -> server.user("u10001").diamond = 4321);
        openMyTab();
        driver.until("refreshed diamonds", () -> driver.texts().contains("4321"));
        assertTrue(driver.texts().containsAll(Arrays.asList("小鹿", "ID：10001", "每晚八点不见不散~", "粉丝 3", "关注 1",
                "送出 0", "1800", "12级", "12")));
        // Each pair is a row id and the screen its click must open; the fans and following counts
        // both open FollowActivity, told apart by the is_follow extra.
        Object[][] rows = {
                {R.id.btn_setting, SettingActivity.class}, {R.id.account_container, TopUpExchangeActivity.class},
                {R.id.bonus_container, PersonalIncomeActivity.class}, {R.id.level_container, UserLevelActivity.class},
                {R.id.rank_contribution_container, ContributionRankActivity.class},
                {R.id.edit_self_info_container, PersonalInfoActivity.class}, {R.id.about_container, AboutActivity.class},
                {R.id.user_fans_num, FollowActivity.class}, {R.id.user_attention_num, FollowActivity.class}};
        for (Object[] row : rows) {
            driver.click((Integer) row[0]);
            driver.until("screen of row " + row[1], () -> ((Class<?>) row[1]).isInstance(driver.current()));
            Activity screen = driver.current();
            if (screen instanceof FollowActivity) {
                // is_follow is true only for the following count, and both carry the user's id as
                // userphone.
                assertEquals(row[0].equals(R.id.user_attention_num), screen.getIntent().getBooleanExtra("is_follow", false));
                assertEquals("u10001", screen.getIntent().getStringExtra("userphone"));
            }
            // Returning to FcMainActivity before the next click makes each row start from the My
            // tab.
            screen.finish();
            driver.until("back on the My tab", () -> driver.current() instanceof FcMainActivity);
        }
        // Shown again after another tab, it asks the server once more.
        onServer(() -> server.user("u10001").desc = "今晚不播");
        ((RadioGroup) driver.current().findViewById(R.id.rg_fragments)).findViewWithTag(FcMainActivity.HOME).performClick();
        driver.run(200);
        openMyTab();
        driver.until("refreshed desc", () -> driver.texts().contains("今晚不播"));
    }

    @Test
    public void genderDialogSavesAChangeAndSendsNothingWithoutOne() {
        openProfile("u10004");
        // u10004's starting profile: nickname, male, area and description.
        assertTrue(driver.texts().containsAll(Arrays.asList("大海", "男", "广州", "爱看直播的程序员")));
        Dialog dialog = genderDialog();
        dialog.findViewById(R.id.gender_dialog_female_container).performClick();
        dialog.findViewById(R.id.gender_dialog_btn_finish).performClick();
        // Choosing female and finishing stores gender "2" on the server and shows 女.
        driver.until("gender saved", () -> "2".equals(onServer(() -> server.user("u10004").gender)));
        driver.until("gender shown", () -> "女".equals(text(R.id.person_sex)));
        // Reopened: finishing as it is, or closing after a tap, sends nothing.
        genderDialog().findViewById(R.id.gender_dialog_btn_finish).performClick();
        genderDialog().findViewById(R.id.gender_dialog_male_container).performClick();
        dialog.cancel();
        driver.run(1500);
        assertEquals("2", onServer(() -> server.user("u10004").gender));
        assertEquals("女", text(R.id.person_sex));
    }

    @Test
    public void nicknameEditRefusesBlankAndOverLongAndSavesEveryField() {
        openProfile("u10004");
        // Every field is edited in the same EditText, found by the id
        // personal_edit_attribute_nickname.
        EditText box = openEditor(R.id.person_info_nickname_rl);
        assertEquals("大海", box.getText().toString());
        // Unchanged: save closes and sends nothing (the server's newer nickname stays).
        onServer(() -> server.user("u10004").nickname = "大海2");
        saveBackToProfile();
        assertEquals("大海2", onServer(() -> server.user("u10004").nickname));
        onServer(() -> server.user("u10004").nickname = "大海");

        box = openEditor(R.id.person_info_nickname_rl);
        box.setText("小海");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, saving is refused with a toast and the editor stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        driver.click(R.id.right_text);
        assertEquals("没有网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // A blank of spaces counts as empty.
        box.setText("   ");
        driver.click(R.id.right_text);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.current() instanceof PersonalEditAttributeActivity);
        // 18 characters are typed and the box keeps 16, so the nickname is capped at 16.
        box.setText("一二三四五六七八九十一二三四五六七八");
        assertEquals("一二三四五六七八九十一二三四五六", box.getText().toString());
        saveBackToProfile();
        Model.User me = onServer(() -> server.user("u10004"));
        // The save resends every field, so gender "1", area, description and logo all come back
        // unchanged next to the new nickname.
        assertEquals(Arrays.asList("一二三四五六七八九十一二三四五六", "1", "广州", "爱看直播的程序员", server.url("files/poster-10004.png")),
                Arrays.asList(me.nickname, me.gender, me.area, me.desc, me.logo));
        assertEquals("一二三四五六七八九十一二三四五六", text(R.id.person_nickname));
        driver.current().finish();
        // After leaving the profile, the My tab shows the new nickname.
        driver.until("My tab shows it", () -> driver.texts().contains("一二三四五六七八九十一二三四五六"));
    }

    @Test
    public void areaAndDescKeepTheirLimitsAndEmptyIsSentAsASpace() {
        openProfile("u10001");
        EditText box = openEditor(R.id.person_info_area_rl);
        // 12 characters typed, 10 kept: the area is capped at 10.
        box.setText("一二三四五六七八九十一二");
        assertEquals("一二三四五六七八九十", box.getText().toString());
        // The clean button empties the box, and an empty area reaches the server as a single
        // space.
        driver.click(R.id.personal_edit_attribute_clean);
        assertEquals("", box.getText().toString());
        saveBackToProfile();
        assertEquals(" ", onServer(() -> server.user("u10001").area));

        box = openEditor(R.id.person_info_desc_rl);
        // 35 characters are typed and 32 kept, both in the box and on the server.
        box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五");
        assertEquals(32, box.length());
        saveBackToProfile();
        assertEquals(32, onServer(() -> server.user("u10001").desc).length());
        assertEquals(32, text(R.id.person_desc).length());
        box = openEditor(R.id.person_info_desc_rl);
        box.setText("");
        saveBackToProfile();
        assertEquals(" ", onServer(() -> server.user("u10001").desc));
        // u10001's gender "2" survives two edits of other fields.
        assertEquals("2", onServer(() -> server.user("u10001").gender));
    }

    @Test
    public void galleryAvatarIsCroppedUploadedAndSaved() throws Exception {
        openProfile("u10004");
        String old = onServer(() -> server.user("u10004").logo);
        Intent pick = openAvatar(R.id.dialog_btn_choose_from_album, Intent.ACTION_PICK);
        // A 40 by 40 red PNG in the cache directory plays the gallery's picked image.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the pick with the file's URI makes the app start a crop of that URI with an
        // outputX of 350.
        Intent crop = answer(pick, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Uri.fromFile(image), crop.getData());
        assertEquals(350, crop.getIntExtra("outputX", 0));
        answerCrop(crop, BitmapFactory.decodeFile(image.getPath()));
        // The upload runs behind a dialog; it is done once that dialog is no longer showing.
        driver.until("upload done", () -> !ShadowDialog.getLatestDialog().isShowing());
        saveBackToProfile();
        String url = onServer(() -> server.user("u10004").logo);
        assertNotEquals(old, url);
        assertEquals(url, HeydoApplication.instance.getMyselfUserInfo().getUser().getLogo_big());
        assertTrue(url.startsWith(server.url("files/")));
        // The key in server.files is the URL after the files/ prefix; comparing it with the bytes
        // fetched from the URL shows the upload was stored and served unchanged.
        byte[] stored = onServer(() -> server.files.get(url.substring(server.url("files/").length())).bytes);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                served.write(b);
            }
        }
        assertArrayEquals(stored, served.toByteArray());
        // A red pixel at (5, 5) shows the picture's content survived cropping and upload.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(5, 5));
        // The temporary head.png under SelectHeadPicPopwindow.PATH is gone after the upload.
        assertFalse(new File(SelectHeadPicPopwindow.PATH + "head.png").exists());
    }

    @Test
    public void cameraAvatarCancelledRefusedOrUnsignedKeepsTheOldOne() {
        // The camera path is taken with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openProfile("u10004");
        String old = onServer(() -> server.user("u10004").logo);
        int files = onServer(() -> server.files.size());
        Intent capture = openAvatar(R.id.dialog_btn_take_pictures, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to SelectHeadPicPopwindow.imageUri, the same URI the crop
        // later reads.
        assertEquals(SelectHeadPicPopwindow.imageUri, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A cancelled camera leaves nothing to crop.
        shadowOf(driver.current()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        driver.run(200);
        // No crop was started, so the capture is still the latest outside intent.
        assertEquals(capture, last());
        // The server forgets the sign it gave, so it refuses the upload.
        onServer(() -> {
            // Without its stored signs, the server refuses the upload.
            server.uploadSigns.clear();
            return null;
        });
        // A camera answer carries no data, so the crop takes its URI from imageUri.
        Intent crop = answer(capture, null);
        assertEquals(SelectHeadPicPopwindow.imageUri, crop.getData());
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        answerCrop(crop, photo);
        driver.until("failure toast", () -> "上传结果:失败!".equals(ShadowToast.getTextOfLatestToast()));
        saveBackToProfile();
        driver.run(500);
        // The failed upload changes neither the server's logo, the locally held user, nor the
        // number of stored files.
        assertEquals(old, onServer(() -> server.user("u10004").logo));
        assertEquals(old, HeydoApplication.instance.getMyselfUserInfo().getUser().getLogo_big());
        assertEquals(files, (int) onServer(() -> server.files.size()));

        // Opened without network, the editor has no upload sign: the photo's upload fails and says so.
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is off only while the editor opens, so it never gets its upload sign; it is
        // back on before the photo returns, so the failure comes from the missing sign.
        shadowOf(cm).setActiveNetworkInfo(null);
        driver.click(R.id.person_info_portrait_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_take_pictures).performClick();
        driver.until("editor", () -> driver.current() instanceof PersonalEditAttributeActivity);
        shadowOf(cm).setActiveNetworkInfo(network);
        answerCrop(answer(outside(MediaStore.ACTION_IMAGE_CAPTURE), null), photo);
        assertEquals("上传结果:失败!", ShadowToast.getTextOfLatestToast());
        saveBackToProfile();
        assertEquals(old, onServer(() -> server.user("u10004").logo));
        assertEquals(files, (int) onServer(() -> server.files.size()));
    }

    private void openMyTab() {
        RadioGroup tabs = driver.current().findViewById(R.id.rg_fragments);
        // Tabs are found by tag in the RadioGroup, and 200 ms lets the fragment load.
        tabs.findViewWithTag(FcMainActivity.MY).performClick();
        driver.run(200);
    }

    private void openProfile(String uid) {
        startLoggedIn(uid);
        openMyTab();
        driver.click(R.id.edit_self_info_container);
        driver.until("profile", () -> driver.current() instanceof PersonalInfoActivity);
    }

    private Dialog genderDialog() {
        driver.click(R.id.person_info_sex_rl);
        return ShadowDialog.getLatestDialog();
    }

    private EditText openEditor(int row) {
        driver.click(row);
        driver.until("editor", () -> driver.current() instanceof PersonalEditAttributeActivity);
        // The same box id serves every field, so the caller's row decides which value it holds.
        return driver.current().findViewById(R.id.personal_edit_attribute_nickname);
    }

    /** Opens the avatar editor from the profile's portrait menu; answers the outside screen it starts. */
    private Intent openAvatar(int button, String action) {
        driver.click(R.id.person_info_portrait_rl);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        driver.until("editor", () -> driver.current() instanceof PersonalEditAttributeActivity);
        Activity editor = driver.current();
        // The editor's mSign field, read by reflection, must be set before the outside screen is
        // answered, or the upload would fail for lack of it.
        driver.until("upload sign", () -> ReflectionHelpers.getField(editor, "mSign") != null);
        return outside(action);
    }

    private Intent outside(String action) {
        // driver.external records the intents the app sends outside itself; this waits until the
        // latest one has the given action.
        driver.until(action, () -> !driver.external.isEmpty() && action.equals(last().getAction()));
        return last();
    }

    private Intent last() {
        // Fails on an empty list, so it is only called after an outside intent has been recorded.
        return driver.external.get(driver.external.size() - 1);
    }

    /** The system's answer to a pick or a photo; returns the crop it leads to. */
    private Intent answer(Intent request, Intent result) {
        shadowOf(driver.current()).receiveResult(request, Activity.RESULT_OK, result);
        // The app answers a picked or captured image by starting a crop with this action.
        return outside("com.android.camera.action.CROP");
    }

    private void answerCrop(Intent crop, Bitmap cropped) {
        // The cropped bitmap is handed back in the data extra, and 200 ms lets the upload begin.
        shadowOf(driver.current()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        driver.run(200);
    }

    private void saveBackToProfile() {
        driver.click(R.id.right_text);
        // Waits for the editor to close and the profile to be on top again.
        driver.until("profile again", () -> driver.current() instanceof PersonalInfoActivity);
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    private <T> T onServer(Supplier<T> read) {
        // Holding the server's lock keeps the test's reads and writes from interleaving with other
        // code that locks the same object.
        synchronized (server) {
            return read.get();
        }
    }
}
