/*
 * Drives the add-plant screen through Robolectric, with the rule from StandIn in place and a plant
 * owner logged in. Each test opens the screen with the default zone set to Asia/Shanghai. It then
 * walks the steps (map, capacity and address, photo and name) with clicks, typed text and picker
 * choices, and checks toasts, visibility and the request the screen built. That request is read
 * back from private fields through sent(), and the events the screen posts on the default EventBus
 * are gathered by on(). Default zone and locale are JVM-wide, so restore() puts back the values
 * saved when the test object was made, and undoes the bus registration made in login().
 */
package com.calmeto.smartclient.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.StandIn;
import com.calmeto.smartclient.bean.MessageEvent;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.text;
import static com.calmeto.smartclient.activitys.CaijiqiinfoActTest.toastAfter;
import static com.calmeto.smartclient.activitys.PlantInformationActTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPlantActTest {
    /**
     * Saved before any test changes them, because controller() and the map test set JVM-wide
     * defaults that would otherwise carry into later tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by on() only while this instance is registered, so it holds just the messages posted
     * during the current test; toString() gives the "[a, b]" form the tests compare against.
     */
    private final List<String> events = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    /**
     * Each test runs against the server set up by StandIn.rule(), so URLs, uploads and refusals
     * come back from it and not from a network.
     */
    @Rule
    public final TestRule server = StandIn.rule();

    /**
     * Grants location and storage permissions up front so the screen never stops to ask for them,
     * and registers for MessageEvent before any screen can post one.
     */
    @Before
    public void login() throws Exception {
        StandIn.login(app, "owner1", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering is needed because the default EventBus is shared; without it, every earlier
     * test instance would stay subscribed and keep collecting events.
     */
    @After
    public void restore() throws Exception {
        EventBus.getDefault().unregister(this);
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Subscribe
    public void on(MessageEvent e) {
        events.add(e.getMessage());
    }

    /** Opens the screen on a device in UTC+8, where it starts with the Beijing zone and the address pickers. */
    private static AddPlantAct open(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /** Opens the screen as open() does and returns its controller. */
    private static ActivityController<AddPlantAct> controller(Intent intent) throws Exception {
        // The zone must be set before the activity is built, since the screen picks its starting
        // zone and the matching address pickers while it is created.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ActivityController<AddPlantAct> c = Robolectric.buildActivity(AddPlantAct.class, intent).setup();
        // Lets the work the screen starts during setup settle, so assertions see its finished
        // state.
        StandIn.settle();
        return c;
    }

    /**
     * Replaces the whole text of the field; also used by other tests in this package.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE give false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads a private field of the screen by reflection to see the request it built;
     * String.valueOf turns an unset field into "null", so a later contains() check fails plainly
     * instead of throwing.
     */
    private static String sent(AddPlantAct screen, String field) throws Exception {
        Field f = AddPlantAct.class.getDeclaredField(field);
        f.setAccessible(true);
        return String.valueOf(f.get(screen));
    }

    @Test
    public void addsAPlantInThreeStepsWithAPhoto() throws Exception {
        AddPlantAct screen = open(new Intent());
        assertTrue(shown(screen, R.id.google_map_layout));
        // A map tap at latitude 32.05, longitude 118.78 sets the location that later shows up as
        // address.lat and address.lon in the request.
        screen.onMapClick(new LatLng(32.05, 118.78));
        screen.findViewById(R.id.google_okbtn).performClick();

        assertTrue(shown(screen, R.id.coot2));
        // The zone label comes from the Asia/Shanghai default set in controller().
        assertEquals("Beijing (GMT +08:00)", text(screen, R.id.timezone));
        type(screen, R.id.room_edv, "1.5");
        // Unit choice 2 turns the typed 1.5 into the nominalPower=1500 checked below, a factor of
        // 1000.
        pick(screen.findViewById(R.id.tv_power_select), 2);
        pick(screen.findViewById(R.id.tv_add_provice), 2);
        pick(screen.findViewById(R.id.tv_add_city), 1);
        // The county is never picked here; the check expects it filled in once province and city
        // are chosen.
        assertEquals("Jiangsu Suzhou Wuzhong", text(screen, R.id.tv_add_provice) + " " + text(screen, R.id.tv_add_city) + " " + text(screen, R.id.tv_add_county));
        type(screen, R.id.et_address_town, "Mudu");
        type(screen, R.id.et_address_village, "Shangsha");
        screen.findViewById(R.id.next1).performClick();
        assertTrue(shown(screen, R.id.coot3));

        // The first button opens a dialog, and its selecttv entry starts a gallery pick; the
        // result is then handed back as a file URI for a drawable in the project.
        screen.findViewById(R.id.selset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selecttv).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File("src/main/res/drawable/plant_img1.png");
        assertEquals(app.getString(R.string.upload_image), toastAfter(() -> shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo.getAbsoluteFile())))));
        // picBig holds a URL for the uploaded picture, and its bytes must equal the file on disk,
        // so the upload must have sent the file unchanged.
        try (InputStream in = new URL(sent(screen, "picBig")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        type(screen, R.id.plantname_edt, "Canal Pumps");
        assertEquals(app.getString(R.string.finish_plant), toastAfter(() -> screen.findViewById(R.id.finish).performClick()));
        assertTrue(screen.isFinishing());
        // Exactly one event is expected, the list-refresh message, so a second post or none fails
        // the comparison.
        assertEquals("[com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST]", events.toString());
        String url = sent(screen, "url");
        // Each part carries & on both sides, so it must appear as whole parameters in the middle
        // of the query and not as the end of a longer value. address.timezone=28800 is 8 × 3600
        // seconds for UTC+8.
        for (String part : new String[]{"&name=Canal+Pumps&", "&address.province=Jiangsu&address.city=Suzhou&address.county=Wuzhong&address.town=Mudu&address.village=Shangsha&",
                "&nominalPower=1500&", "&address.timezone=28800&", "&address.lon=118.78&address.lat=32.05&", "&profit.unitProfit=1.2&profit.currency=%EF%BF%A5&"}) {
            assertTrue(url + " has " + part, url.contains(part));
        }
    }

    /**
     * Step two refuses in a fixed order: no capacity, then a capacity that is not a number (which
     * also clears the field), then no location picked. A second screen checks the free-text
     * address path.
     */
    @Test
    public void stepTwoChecksCapacityAndAddress() throws Exception {
        AddPlantAct pickers = open(new Intent());
        pickers.findViewById(R.id.next1).performClick();
        assertEquals(app.getString(R.string.enter_room), ShadowToast.getTextOfLatestToast());
        type(pickers, R.id.room_edv, "12a");
        pickers.findViewById(R.id.next1).performClick();
        assertEquals(app.getString(R.string.power_update), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(pickers, R.id.room_edv));
        type(pickers, R.id.room_edv, "12");
        pickers.findViewById(R.id.next1).performClick();
        assertEquals(app.getString(R.string.add_plant_choose_location), ShadowToast.getTextOfLatestToast());

        AddPlantAct freeText = open(new Intent());
        freeText.findViewById(R.id.google_okbtn).performClick();
        // Zone choice 1 swaps the province, city and county pickers for a single free-text address
        // field.
        pick(freeText.findViewById(R.id.timezone), 1);
        assertTrue(shown(freeText, R.id.et_address) && !shown(freeText, R.id.tv_add_provice));
        type(freeText, R.id.room_edv, "12");
        freeText.findViewById(R.id.next1).performClick();
        assertEquals(app.getString(R.string.plant_address_empty), ShadowToast.getTextOfLatestToast());
        // A refused next click leaves the screen on step two; step three must stay hidden.
        assertTrue(shown(freeText, R.id.coot2) && !shown(freeText, R.id.coot3));
    }

    /**
     * Unit choice 0 turns 500 into nominalPower=0.5. The address loop stops once the length passes
     * 100; ten-character pieces make it 110 characters after eleven rounds. The server refuses
     * that address with its length message, and then refuses a plant name that is already taken.
     */
    @Test
    public void serverRefusesALongAddressAndATakenName() throws Exception {
        AddPlantAct screen = open(new Intent());
        screen.findViewById(R.id.google_okbtn).performClick();
        pick(screen.findViewById(R.id.timezone), 1);
        type(screen, R.id.room_edv, "500");
        pick(screen.findViewById(R.id.tv_power_select), 0);
        StringBuilder longAddress = new StringBuilder();
        while (longAddress.length() <= 100) longAddress.append("Long Road ");
        type(screen, R.id.et_address, longAddress.toString());
        screen.findViewById(R.id.next1).performClick();
        type(screen, R.id.plantname_edt, "River Pumps");
        assertEquals(app.getString(R.string.err_add_plant_address_length), toastAfter(() -> screen.findViewById(R.id.finish).performClick()));
        // The request was still built and sent in full; the refusal comes from the server's reply.
        assertTrue(sent(screen, "url").contains("&nominalPower=0.5&designCompany=examplecorp&address.country=%E4%B8%AD%E5%9B%BD&address.address=Long+Road"));

        // back_lay3 returns from step three to step two, keeping the zone and capacity entered
        // earlier.
        screen.findViewById(R.id.back_lay3).performClick();
        type(screen, R.id.et_address, "1 Valley Road");
        screen.findViewById(R.id.next1).performClick();
        type(screen, R.id.plantname_edt, "Green Valley Pumps");
        assertEquals(app.getString(R.string.plant_name_repeat), toastAfter(() -> screen.findViewById(R.id.finish).performClick()));
        // A refused name leaves the screen open and posts no event.
        assertTrue(!screen.isFinishing() && events.isEmpty());
    }

    /**
     * In modify mode with a plant id, the screen opens on the map step with the edit title. It
     * searches the typed address, and on confirm sends an editPlant request whose coordinates
     * equal the last known GPS fix set here (31.3, 120.6). It then finishes with a success toast
     * and the address-refresh event.
     */
    @Test
    public void changesAPlantAddressOnTheMap() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(120.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AddPlantAct screen = open(new Intent()
                .putExtra(AddPlantAct.EXTRA_PID, "102").putExtra(AddPlantAct.EXTRA_OP_PLANT, AddPlantAct.OP_MODIFY));
        assertTrue(shown(screen, R.id.coot1));
        assertEquals(app.getString(R.string.plant_address_edit), text(screen, R.id.tv_page_title));

        type(screen, R.id.plantaddress_etv, "9 Hill Lane");
        // Typing starts an address search, and the hit list is only filled after this settles.
        StandIn.settle();
        ListView hits = screen.findViewById(R.id.lv_search_result);
        hits.performItemClick(null, 0, 0);
        assertEquals("9 Hill Lane", text(screen, R.id.address_tv));
        screen.findViewById(R.id.okbtn).performClick();
        // The confirm sends a request first, so the test waits until the screen finishes before
        // reading the toast and events.
        StandIn.idleUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.plant_address_edit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[plant_address_refersh_action]", events.toString());
        assertTrue(sent(screen, "modifyPlantAddressUrl").contains("&action=editPlant&plantid=102&address.address=9+Hill+Lane&address.lon=120.6&address.lat=31.3"));
    }

    /**
     * A location refusal on the picker path must not leak into the free-text path: after switching
     * zones, the request carries address.address and no province at all.
     */
    @Test
    public void afterRefusedPickersTheFreeTextAddressIsSent() throws Exception {
        AddPlantAct screen = open(new Intent());
        screen.findViewById(R.id.google_okbtn).performClick();
        type(screen, R.id.room_edv, "12");
        screen.findViewById(R.id.next1).performClick();
        assertEquals(app.getString(R.string.add_plant_choose_location), ShadowToast.getTextOfLatestToast());
        pick(screen.findViewById(R.id.timezone), 1);
        type(screen, R.id.et_address, "1 Mill Lane");
        screen.findViewById(R.id.next1).performClick();
        type(screen, R.id.plantname_edt, "Mill Pumps");
        assertEquals(app.getString(R.string.finish_plant), toastAfter(() -> screen.findViewById(R.id.finish).performClick()));
        String url = sent(screen, "url");
        assertTrue(url, url.contains("&address.address=1+Mill+Lane&") && !url.contains("address.province"));
    }

    /**
     * A full stop-and-restart cycle must keep the screen on step two instead of going back to the
     * map. Location updates, registered while the screen is open, must all be removed on destroy.
     */
    @Test
    public void leavingStepTwoKeepsItAndClosingStopsLocating() throws Exception {
        ActivityController<AddPlantAct> c = controller(new Intent());
        AddPlantAct screen = c.get();
        screen.findViewById(R.id.google_okbtn).performClick();
        c.pause().stop().restart().start().resume();
        assertTrue(shown(screen, R.id.coot2) && !shown(screen, R.id.google_map_layout));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        c.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * After recreate() the new instance never started the gallery request, so receiveResult cannot
     * match it. The result is delivered with callOnActivityResult and the original request code,
     * and must still lead to an upload.
     */
    @Test
    public void aPhotoPickedWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        ActivityController<AddPlantAct> c = controller(new Intent());
        c.get().findViewById(R.id.selset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selecttv).performClick();
        IntentForResult gallery = shadowOf(c.get()).getNextStartedActivityForResult();
        AddPlantAct screen = c.recreate().get();
        File photo = new File("src/main/res/drawable/plant_img1.png").getAbsoluteFile();
        assertEquals(app.getString(R.string.upload_image), toastAfter(() -> shadowOf(screen).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)))));
    }
}
