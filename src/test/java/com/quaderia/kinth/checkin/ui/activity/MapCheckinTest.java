/*
 * Tests MapActivity, the location check-in screen that HttpUtil.getOrderInfo opens for worker
 * 1002. The first test fakes a device position and a Geocoder address, waits for the map point and
 * the address text, then sends and checks the stored check-in. The second test steps through a
 * required face check, a refusal for another phone, location permission withdrawn and granted
 * again, then feedback and logout. The helpers come from WifiCheckinTest. shownPoint is null until
 * the map has a position.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.JsonObject;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessFailActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessLoadingActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessSuccessActivity;
import com.quaderia.kinth.checkin.ui.question.QuestionActivity;
import com.quaderia.kinth.checkin.util.BDLocationUtil;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.at;
import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.device;
import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.logIn;
import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.opened;
import static com.quaderia.kinth.checkin.ui.face_registe.WifiCheckinTest.orderScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the map check-in */
public class MapCheckinTest extends AppTestCase {

    /**
     * Reads the location data currently set on the map view's map.
     */
    private static MyLocationData shownPoint(MapActivity map) {
        return ((MapView) map.findViewById(R.id.mv_map_location)).getMap().getLocationData();
    }

    @Test
    public void mapCheckinShowsThePointAndAddressAndSendsTheCheckin() throws Exception {
        logIn("1002", "李四", "02:00:00:00:10:02");
        Intent order = orderScreen();
        assertEquals(MapActivity.class.getName(), order.getComponent().getClassName());
        // the update check's end starts the locator again; the device answers that one, the Geocoder gives the address
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, order).create();
        MapActivity map = screen.get();
        // The locator is read before start so the later wait can tell when the screen has swapped
        // in a new one.
        Object first = ReflectionHelpers.getField(map, "mBDLocationUtil");
        screen.start().resume().visible();
        waitFor(() -> ReflectionHelpers.getField(map, "mBDLocationUtil") != first);
        // The Geocoder stub has to go on the newer locator's client, and it is set before the
        // position is simulated.
        BDLocationUtil locator = ReflectionHelpers.getField(map, "mBDLocationUtil");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区正义路2号");
        shadowOf((Geocoder) ReflectionHelpers.getField(locator.mLocationClient, "geocoder")).setFromLocation(Collections.singletonList(address));
        device().simulateLocation(at(39.9, 116.4));
        waitFor(() -> text(map, R.id.tv_map_location).equals("北京市东城区正义路2号"));
        // The shown point moves from the simulated 39.9, 116.4 to about 39.9063, 116.4064, so the
        // assertions use those moved values with a 0.0001 tolerance.
        assertEquals(39.9063, shownPoint(map).latitude, 0.0001);
        assertEquals(116.4064, shownPoint(map).longitude, 0.0001);

        click(map, R.id.btn_map_sent);
        Intent result = opened(LivenessSuccessActivity.class);
        assertTrue(result.getBooleanExtra("sign_type", false));
        JsonObject checkin = server.state.getAsJsonArray("checkins").get(0).getAsJsonObject();
        // The stored check-in gives lbs as its source and keeps the geocoded address line.
        assertEquals("lbs 北京市东城区正义路2号", checkin.get("source").getAsString() + " " + checkin.get("address").getAsString());
        // The request sent to the server holds the moved latitude, not the raw 39.9.
        assertEquals(39.9063, checkin.getAsJsonObject("request").get("lat").getAsDouble(), 0.0001);
    }

    @Test
    public void mapCheckinFaceCheckRefusalRefreshFeedbackAndLogout() throws Exception {
        // Index 1 of the server's workers is the one logged in here; requiring a face check makes
        // sending open the liveness loading screen.
        server.state.getAsJsonArray("workers").get(1).getAsJsonObject().getAsJsonObject("order").addProperty("needFaceVerify", 1);
        logIn("1002", "李四", "02:00:00:00:10:02");
        // A last-known position is set before launch, so no location update has to be simulated.
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.9, 116.4));
        MapActivity map = (MapActivity) launch(orderScreen());
        waitFor(() -> shownPoint(map) != null);
        click(map, R.id.btn_map_sent);
        opened(LivenessLoadingActivity.class);

        // another phone: the server refuses and the failure page gives its reason
        StaticValue.setMachineId("860000000009999");
        click(map, R.id.btn_map_sent);
        Intent fail = opened(LivenessFailActivity.class);
        assertEquals("请使用注册时的手机签到", fail.getStringExtra("message"));

        // location refused: sending stops; allowed again, a refresh brings it back
        shadowOf(map.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(map.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(map, R.id.btn_refresh);
        // While the permission is refused the send button stays disabled.
        assertFalse(map.findViewById(R.id.btn_map_sent).isEnabled());
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.2, 121.5));
        click(map, R.id.btn_refresh);
        // The simulated 31.2 is shown moved, so the wait accepts any latitude between 31 and 32.
        waitFor(() -> shownPoint(map).latitude > 31 && shownPoint(map).latitude < 32);
        assertTrue(map.findViewById(R.id.btn_map_sent).isEnabled());

        // Feedback opens the question screen; logout then returns to the login screen and clears
        // the stored login bean.
        click(map, R.id.btn_feedback);
        opened(QuestionActivity.class);
        click(map, R.id.btn_map_logout);
        opened(SignActivity.class);
        assertNull(StaticValue.getLoginBean());
    }
}
