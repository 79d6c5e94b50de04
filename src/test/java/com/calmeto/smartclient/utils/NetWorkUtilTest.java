/*
 * Checks NetWorkUtil and the URL signing in Utils against requests answered through the StandIn
 * rule. Each request ends in exactly one Handler message, whose what is url.hashCode() and whose
 * obj is the body text, or "" on failure. Login saves the token in shared preferences. The owner
 * and vendor URL builders each sign with their own session, so both can be logged in at once.
 * getErrMsg maps error codes to string resources.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> got = new ArrayList<>();
    /**
     * Each message is copied with Message.obtain because the looper recycles the original after
     * dispatch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));

    @Rule
    public final TestRule server = StandIn.rule();

    /** Waits for the reply, then checks that it is the only message and answers url. */
    private String reply(String url) throws Exception {
        // StandIn.settle must run first so the reply can reach the main-looper handler.
        StandIn.settle();
        assertEquals(1, got.size());
        assertEquals(url.hashCode(), got.get(0).what);
        return got.remove(0).obj.toString();
    }

    @Test
    public void signedAuthChecksThePassword() throws Exception {
        JSONObject ok = StandIn.login(context, "owner1", "123456");
        assertEquals(0, ok.getInt("err"));
        // A successful login stores the returned token under the key "token".
        assertEquals(ok.getJSONObject("dat").getString("token"), SharedPreferencesUtils.get(context, "token"));

        JSONObject wrong = StandIn.login(context, "owner1", "654321");
        // A wrong password answers err 16, which getErrMsg maps to err_password.
        assertEquals(16, wrong.getInt("err"));
        assertEquals(context.getString(R.string.err_password), Utils.getErrMsg(context, wrong));
    }

    @Test
    public void builtUrlReachesTheHandlerSignedWithTheRightSession() throws Exception {
        // Both sessions are live. The assertions below show each builder signs with its own
        // session, not the latest login.
        StandIn.login(context, "owner1", "123456");
        StandIn.login(context, "vendor1", "123456");

        String ownerUrl = Utils.ownervenderfomaturl(context, "&action=queryAccountInfo");
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, ownerUrl, false, "");
        assertEquals("owner1", new JSONObject(reply(ownerUrl)).getJSONObject("dat").getString("usr"));

        String vendorUrl = Utils.venderfomaturl(context, "&action=queryAccountInfo");
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, vendorUrl, false, "");
        assertEquals("vendor1", new JSONObject(reply(vendorUrl)).getJSONObject("dat").getString("usr"));
    }

    @Test
    public void failedRequestStillDeliversOneEmptyMessage() throws Exception {
        // Nothing answers this path, yet one message still arrives, with an empty body.
        String url = "http://android.monitor.example/nothing-here";
        NetWorkUtil.getInstance().startMultiHttpRequestNoCheckToken(context, handler, url, false, "");
        assertEquals("", reply(url));
    }

    @Test
    public void uploadFileSendsTheFileAsMultipart() throws Exception {
        StandIn.login(context, "owner1", "123456");
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), "avatar bytes".getBytes(StandardCharsets.UTF_8));
        String url = Utils.ownervenderfomaturlFileUpload(context, "&action=uploadImg");

        // The file goes as multipart. Fetching the returned picBig URL must give back the same
        // bytes.
        NetWorkUtil.getInstance().uploadFile(context, url, handler, photo.getPath(), false, "");
        JSONObject rsp = new JSONObject(reply(url));

        assertEquals("ERR_NONE", rsp.getString("desc"));
        assertEquals("avatar bytes", StandIn.request(context, rsp.getJSONObject("dat").getString("picBig")));
    }

    @Test
    public void getErrMsgMapsTheCodesCallersShow() {
        // Codes 12, 13, 519 and 520 each have their own message. An unlisted code such as 2 falls
        // back to the defailt string.
        assertEquals(context.getString(R.string.account_no_permission), Utils.getErrMsg(context, 12, "ERR_FORBIDDEN"));
        assertEquals(context.getString(R.string.err_invalid_token), Utils.getErrMsg(context, 13, "ERR_INVALID_TOKEN"));
        assertEquals(context.getString(R.string.err_usr_existed), Utils.getErrMsg(context, 519, "ERR_USR_EXISTED"));
        assertEquals(context.getString(R.string.err_pn_registered), Utils.getErrMsg(context, 520, "ERR_PN_REGISTER"));
        assertEquals(context.getString(R.string.defailt), Utils.getErrMsg(context, 2, "ERR_UNKNOWN_ACTION"));
    }
}
