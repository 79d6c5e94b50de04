/*
 * Exercises each screen reachable from the owner's "me" tab, and checks both the UI result and
 * what the backend reports afterwards through ask or StandIn.login. Most tests reach a screen with
 * home(), which logs in and opens the home, and fromMe, which taps a "me" row and returns the
 * screen it started. Some tests first wait for the account ID so that account data is loaded
 * before going on. scan runs the QR camera round trip: it clears the camera intent from both of
 * Robolectric's started-activity queues and returns what the home starts once the code comes back.
 * Some tests log in again part way through, and later requests use the most recent login.
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.calmeto.smartclient.StandIn.settle;
import static com.calmeto.smartclient.activitys.AddPlantActTest.type;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.HomeActiviTest.fromMe;
import static com.calmeto.smartclient.activitys.HomeActiviTest.home;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.ask;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the owner's "me" tab opens, each reached from "me" on the home that login opens. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    /**
     * Used for string resources, preferences, granted permissions and the broadcast intents
     * Robolectric recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule server = StandIn.rule();

    /** Clicks the view and returns the next toast. */
    private String click(Activity a, int id) throws Exception {
        // toastAfter is shared with CaijiqiinfoActTest. It runs the click and returns the toast
        // that the click leads to, so every assertion on it compares against a resource string.
        return toastAfter(() -> a.findViewById(id).performClick());
    }

    /** Taps the scan button, answers the camera with the code and returns what the home did next. */
    private static Intent scan(HomeActivi home, int button, String code) throws InterruptedException {
        // Moves the main looper two seconds forward first, so anything the home posted with a
        // delay up to that long has already run before the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(button).performClick();
        // The camera may start only after the home has handled the tap asynchronously, so the
        // method waits for it to appear in the for-result queue.
        StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Starting for a result also records the intent in the plain started-activity queue.
        // Taking it from there here means the final getNextStartedActivity returns only what the
        // home starts after the result, or null if it starts nothing.
        assertEquals(camera.intent, shadowOf(home).getNextStartedActivity());
        // The scanned text goes back in the "code" extra with RESULT_OK, as the capture screen
        // would send it.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("code", code));
        return shadowOf(home).getNextStartedActivity();
    }

    /** owner1's profile screen, opened from "me" once its account is shown, with storage granted for the photo. */
    private AdmininfoAct profile() throws Exception {
        HomeActivi home = home("owner1", "123456");
        home.findViewById(R.id.radio4).performClick();
        // owner1's account shows as ID 4. Waiting for it ensures the "me" data has loaded before
        // the profile row is tapped.
        StandIn.idleUntil(() -> ((TextView) home.findViewById(R.id.idtv)).getText().toString().equals("ID:4"));
        // Storage is granted up front so that choosing a photo does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return fromMe(home, R.id.right, AdmininfoAct.class);
    }

    @Test
    public void profileNameAndAvatar() throws Exception {
        AdmininfoAct screen = profile();
        assertEquals("owner1", ((TextView) screen.findViewById(R.id.name_det)).getText().toString());

        // Tapping the avatar shows the bottom sheet that holds the gallery option.
        screen.findViewById(R.id.admin_imv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttom_lay).getVisibility());
        screen.findViewById(R.id.select_tuku).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        // Relative to the test working directory, so it points at the app's own drawable source.
        File photo = new File("src/main/res/drawable/admin.png").getAbsoluteFile();
        // Answers the gallery with a file URI. The screen then uploads the image and shows
        // update_photo_succ when done.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StandIn.idleUntil(() -> app.getString(R.string.update_photo_succ).equals(ShadowToast.getTextOfLatestToast()));
        String url = SharedPreferencesUtils.get(app, "photoPath");
        // photoPath holds the URL of the uploaded image. Reading it back byte for byte proves the
        // file went up unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        type(screen, R.id.name_det, "Li Farm North");
        // Saving shows the success toast and closes the screen. The new name and the photo URL
        // then both come back from queryAccountInfo.
        assertEquals(app.getString(R.string.success), click(screen, R.id.savebtn));
        assertTrue(screen.isFinishing());
        JSONObject me = ask("&action=queryAccountInfo");
        assertEquals("Li Farm North", me.getString("qname"));
        assertEquals(url, me.getString("photo"));
    }

    @Test
    public void changePasswordAndBindPhone() throws Exception {
        HomeActivi home = home("owner2", "123456");
        home.findViewById(R.id.radio4).performClick();
        StandIn.idleUntil(() -> ((TextView) home.findViewById(R.id.idtv)).getText().toString().equals("ID:5"));
        UsersecurityAct screen = fromMe(home, R.id.linlay1, UsersecurityAct.class);
        // The header joins the user name and ID with two spaces before "ID:".
        assertEquals("owner2  ID: 5", ((TextView) screen.findViewById(R.id.user_tv)).getText().toString());
        type(screen, R.id.old_pwd_edt, "654321");
        type(screen, R.id.new_pwd_edt, "abcdef");
        // The confirmation differs from the new password by one letter. That check fails before
        // the old password is tested, so the wrong old password 654321 goes unnoticed until the
        // confirmation matches.
        type(screen, R.id.confirm_pwd_edt, "abcdeg");
        assertEquals(app.getString(R.string.regpage_pwd_inconstent_tip), click(screen, R.id.pwd_btn));
        type(screen, R.id.confirm_pwd_edt, "abcdef");
        assertEquals(app.getString(R.string.old_pwd_wrong), click(screen, R.id.pwd_btn));
        type(screen, R.id.old_pwd_edt, "123456");
        assertEquals(app.getString(R.string.pwd_changed), click(screen, R.id.pwd_btn));
        assertTrue(screen.isFinishing());
        // After the change the old password fails with err 16 and the new one logs in with err 0.
        // The second login also leaves owner2 logged in with the new password.
        assertEquals(16, StandIn.login(app, "owner2", "123456").getInt("err"));
        assertEquals(0, StandIn.login(app, "owner2", "abcdef").getInt("err"));

        // Opened directly with an intent, as a prompt outside "me" would open it, to check that
        // binding a phone works without the password flow.
        UsersecurityAct fromPrompt = start(UsersecurityAct.class, new Intent(home, UsersecurityAct.class));
        type(fromPrompt, R.id.phone_edt, "13900000005");
        assertEquals(app.getString(R.string.phone_bound), click(fromPrompt, R.id.bind_btn));
        // A successful bind saves both the flag and the number locally, and the backend then
        // reports the same number as bound.
        assertEquals("true", SharedPreferencesUtils.get(app, "userBindStatus"));
        assertEquals("13900000005", SharedPreferencesUtils.get(app, "userBindPhone"));
        JSONObject bound = ask("&action=queryUsrBindMobileStatus");
        assertTrue(bound.getBoolean("status"));
        assertEquals("13900000005", bound.getString("mobile"));
    }

    @Test
    public void pushSwitchIsSavedAndSent() throws Exception {
        SentMessageAct screen = fromMe(home("owner1", "123456"), R.id.linlay2, SentMessageAct.class);
        CompoundButton push = screen.findViewById(R.id.push_switch);
        // Push is on at first. One click turns it off and the state is saved locally and on the
        // backend.
        assertTrue(push.isChecked());
        push.performClick();
        settle();
        assertEquals("false", SharedPreferencesUtils.getData(app, "isPushOpen"));
        assertFalse(ask("&action=webQueryUsrMessageOpenStatus").getBoolean("open"));
    }

    @Test
    public void viewerAccountsListAddAndDelete() throws Exception {
        SubadminorAct screen = fromMe(home("owner1", "123456"), R.id.linlay3, SubadminorAct.class);
        ListView lv = (ListView) screen.findViewById(R.id.viewer_lv);
        // owner1 starts with a single viewer account, viewer1.
        StandIn.idleUntil(() -> lv.getCount() == 1);
        assertEquals("viewer1", lv.getItemAtPosition(0));

        type(screen, R.id.viewer_name_edt, "viewer1");
        type(screen, R.id.viewer_pwd_edt, "secret1");
        // The same password is kept for the second attempt, so the only change is the name. An
        // existing name is refused and a new one is added.
        assertEquals(app.getString(R.string.err_usr_existed), click(screen, R.id.add_viewer_btn));
        type(screen, R.id.viewer_name_edt, "viewer2");
        assertEquals(app.getString(R.string.add_succ), click(screen, R.id.add_viewer_btn));
        StandIn.idleUntil(() -> lv.getCount() == 2);
        assertEquals("viewer2", lv.getItemAtPosition(1));
        // Logs in as the new viewer to read its role from the reply.
        assertEquals(5, StandIn.login(app, "viewer2", "secret1").getJSONObject("dat").getInt("role"));

        // Logs owner1 in again, because the viewer2 login above replaced the session that the
        // delete request uses.
        StandIn.login(app, "owner1", "123456");
        // Calls the long-click listener directly with a null view. Position 1 is viewer2, so the
        // dialog that appears offers to delete it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        assertEquals(app.getString(R.string.success), toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick()));
        StandIn.idleUntil(() -> lv.getCount() == 1);
        // Once deleted, viewer2 can no longer log in and gets the same err 16 as a rejected
        // password.
        assertEquals(16, StandIn.login(app, "viewer2", "secret1").getInt("err"));
    }

    @Test
    public void skinChoiceIsSavedAppliedAndBroadcast() throws Exception {
        // Preselects skin "1" so the list opens with position 1 checked.
        SharedPreferencesUtils.setData(app, "skinData", "1");
        HomeActivi home = home("owner1", "123456");
        SkinChangeActivity screen = fromMe(home, R.id.linlay4, SkinChangeActivity.class);
        ListView lv = (ListView) screen.findViewById(R.id.skin_lv);
        assertEquals(4, lv.getCount());
        assertEquals(1, lv.getCheckedItemPosition());
        // Choosing position 2 stores "2", writes the "green" suffix to the changeskin preferences,
        // broadcasts com.calmeto.skinChange and closes the screen.
        shadowOf(lv).performItemClick(2);
        assertEquals("2", SharedPreferencesUtils.get(app, "skinData"));
        assertEquals("green", app.getSharedPreferences("changeskin", 0).getString("suffix", ""));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.calmeto.skinChange", sent.get(sent.size() - 1).getAction());
        assertTrue(screen.isFinishing());
        // The home, still alive, handles the broadcast only once the main looper runs. After that
        // its overview tab's top drawable, at index 1 of the compound drawables, is the green
        // selector.
        shadowOf(getMainLooper()).idle();
        TextView overview = home.findViewById(R.id.radio1);
        assertEquals(R.drawable.tab_overview_selector_green, shadowOf(overview.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void webLoginIsConfirmedOnceOrCancelled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivi home = home("owner1", "123456");
        home.findViewById(R.id.radio4).performClick();
        String key = "5f2b9c0e7a4d4e1b8c3f6a9d2e7b1c40";
        // Scanned from the "me" row, a full URL is accepted. The home pulls the key out of its
        // query and passes the saved dat along with it.
        Intent scanned = scan(home, R.id.linlay6, "https://portal.example/qr?key=" + key);
        assertEquals(key, scanned.getStringExtra("key"));
        assertEquals(SharedPreferencesUtils.getData(app, "dat"), scanned.getStringExtra("dat"));
        QRcodeLoginMainActivity screen = start(QRcodeLoginMainActivity.class, scanned);
        assertEquals(key, ((TextView) screen.findViewById(R.id.qr_key_tv)).getText().toString());
        assertEquals(app.getString(R.string.qr_login_succ), click(screen, R.id.qr_confirm_btn));
        assertTrue(screen.isFinishing());
        // A second confirmation with the same key reports it expired, so each key logs in only
        // once.
        assertEquals(app.getString(R.string.qr_login_expired), click(start(QRcodeLoginMainActivity.class, scanned), R.id.qr_confirm_btn));

        // The top-left scan button also accepts a bare "key=" code.
        Intent other = scan(home, R.id.top_leftview, "key=0c7d3e9a1f5b4a2c9e8d7f6b5a4c3d21");
        QRcodeLoginMainActivity cancelled = start(QRcodeLoginMainActivity.class, other);
        cancelled.findViewById(R.id.qr_cancel_btn).performClick();
        // Cancelling makes the key unusable too: confirming it afterwards reports
        // qr_login_expired.
        StandIn.idleUntil(cancelled::isFinishing);
        assertEquals(app.getString(R.string.qr_login_expired), click(start(QRcodeLoginMainActivity.class, other), R.id.qr_confirm_btn));

        // A key shorter than the others does not open the login screen, and the home shows
        // login_scan_failed. String.valueOf handles a null result when nothing starts.
        assertFalse(String.valueOf(scan(home, R.id.top_leftview, "key=0c7d3e9a")).contains("QRcodeLoginMainActivity"));
        assertEquals(app.getString(R.string.login_scan_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAvatarPickedWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        AdmininfoAct screen = profile();
        screen.findViewById(R.id.select_tuku).performClick();
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // Recreates the profile screen while the gallery is still open. The result is then
        // delivered to the new instance with the original request code, and the upload must still
        // succeed.
        AdmininfoAct recreated = (AdmininfoAct) StandIn.opened.get(StandIn.opened.size() - 1).recreate().get();
        File photo = new File("src/main/res/drawable/admin.png").getAbsoluteFile();
        shadowOf(recreated).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StandIn.idleUntil(() -> app.getString(R.string.update_photo_succ).equals(ShadowToast.getTextOfLatestToast()));
    }
}
