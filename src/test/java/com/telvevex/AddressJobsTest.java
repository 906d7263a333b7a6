/*
 * Exercises the address book, the address editor, the new-address form, the region and map
 * pickers, and a location task, against the server's "addresses" records. Tests reach an editor
 * through addressBook and then edit. addressBook signs in and waits for the first load; edit
 * clicks a row and starts the editor from the intent the book fired. Results go back to the
 * calling screen by hand with receiveResult, and saved data is checked on the server through
 * address. The location tests first grant fine location and feed a GPS fix through the shadow
 * LocationManager.
 */
package com.telvevex;

import static com.telvevex.CartJobsTest.row;
import static com.telvevex.CartJobsTest.text;
import static com.telvevex.CartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.telvevex.activity.AddressListActivity;
import com.telvevex.activity.AskAddressActivity;
import com.telvevex.activity.EditAddressActivity;
import com.telvevex.activity.LocalActivity;
import com.telvevex.activity.NewAddressActivity;
import com.telvevex.shop.ShopServer;
import com.umeng.socialize.location.LocationFetchTask;
import com.umeng.socialize.location.LocationHelper;
import com.umeng.socialize.location.LocationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book and the map, through their screens against the stand-in server. */
public class AddressJobsTest extends ShopTestBase {

    /**
     * Builds and runs the screen through setup with the given intent, ready for clicks.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private AddressListActivity addressBook() {
        signIn();
        AddressListActivity book = start(AddressListActivity.class, new Intent());
        // Either an adapter or a visible empty view means the first load is done; waiting on both
        // covers books with and without addresses.
        waitFor(() -> ((ListView) book.findViewById(R.id.address_list)).getAdapter() != null
                || book.findViewById(R.id.address_empty).getVisibility() == View.VISIBLE);
        return book;
    }

    /** Opens the editor of the address in that row of the book. */
    private EditAddressActivity edit(AddressListActivity book, int position) {
        // The book only fires the intent, so the editor is started here from the intent it fired.
        row(book.findViewById(R.id.address_list), position).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(EditAddressActivity.class.getName(), intent.getComponent().getClassName());
        return start(EditAddressActivity.class, intent);
    }

    /**
     * Returns null when no address has this id, which the delete test relies on.
     */
    private JSONObject address(String id) throws Exception {
        return ShopServer.find(server.store.getJSONArray("addresses"), "address_id", id);
    }

    @Test
    public void addressBookEditsAnAddress() throws Exception {
        AddressListActivity book = addressBook();
        ListView list = book.findViewById(R.id.address_list);
        // The seeded book has two addresses, and only the first shows the selection mark.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.address_manage_itme_select).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.address_manage_itme_select).getVisibility());

        EditAddressActivity edit = edit(book, 1);
        assertEquals("王小明", text(edit, R.id.address_manage2_name));
        assertEquals("广东省 广州市 越秀区", text(edit, R.id.address_manage2_address));
        type(edit, R.id.address_manage2_name, "");
        edit.findViewById(R.id.address_manage2_change).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        // The empty consignee is refused on the screen, and the editor stays open.
        assertFalse(edit.isFinishing());

        type(edit, R.id.address_manage2_name, "李雷");
        edit.findViewById(R.id.address_manage2_change).performClick();
        waitFor(edit::isFinishing);
        // A saved edit closes the editor with result code 104.
        assertEquals(104, shadowOf(edit).getResultCode());
        assertEquals("李雷", address("2").getString("consignee"));
        // The district code stays the stored string "440104", since the region was not changed.
        assertEquals("440104", address("2").getString("district_code"));

        // Passing 104 back makes the book load again; the row then shows the new name.
        shadowOf(book).receiveResult(new Intent(book, EditAddressActivity.class), 104, null);
        waitFor(() -> "李雷".equals(((android.widget.TextView) row(list, 1).findViewById(R.id.address_manage_item_name)).getText().toString()));
    }

    @Test
    public void defaultAddressMovesAndOnlyOthersAreDeleted() throws Exception {
        AddressListActivity book = addressBook();
        EditAddressActivity first = edit(book, 0);
        first.findViewById(R.id.address_manage2_del).performClick();
        // The server refuses deleting the default address, and the editor stays open.
        waitFor(() -> "默认地址不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(first.isFinishing());

        EditAddressActivity second = edit(book, 1);
        second.findViewById(R.id.address_manage2_default).performClick();
        waitFor(second::isFinishing);
        // Making address "2" the default clears the flag on address "1".
        assertEquals(0, address("1").getInt("is_default"));
        assertEquals(1, address("2").getInt("is_default"));

        // The first editor is still open; its address is no longer the default, so the delete now
        // goes through.
        first.findViewById(R.id.address_manage2_del).performClick();
        waitFor(first::isFinishing);
        assertEquals(104, shadowOf(first).getResultCode());
        assertEquals(null, address("1"));
    }

    @Test
    public void newAddressTakesTheRegionFromThePicker() throws Exception {
        // Empties the addresses before the book opens, so it starts with the empty view.
        server.store.put("addresses", new JSONArray());
        AddressListActivity book = addressBook();
        assertEquals(View.VISIBLE, book.findViewById(R.id.address_empty).getVisibility());
        // a list takes the adapter of an empty book
        new ListView(book).setAdapter(new com.telvevex.adapter.AddressAdapter(book, book, new java.util.ArrayList<>(), 0));
        book.findViewById(R.id.address_add).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), intent.getComponent().getClassName());
        NewAddressActivity add = start(NewAddressActivity.class, intent);
        assertEquals(View.GONE, add.findViewById(R.id.address_manage2_del).getVisibility());

        add.findViewById(R.id.address_manage2_area).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The area field opens a chooser dialog; its manual entry starts the region picker.
        chooser.getWindow().findViewById(R.id.address_manually).performClick();
        assertEquals(AskAddressActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        Intent region = new Intent().putExtra("province_id", "440000").putExtra("city_id", "440100").putExtra("county_id", "440106")
                .putExtra("province_name", "广东省").putExtra("city_name", "广州市").putExtra("county_name", "天河区");
        // The region comes back in the picker's extras: province, city and county ids and names.
        shadowOf(add).receiveResult(new Intent(add, AskAddressActivity.class), Activity.RESULT_OK, region);
        assertEquals("广东省 广州市 天河区", text(add, R.id.address_manage2_address));

        type(add, R.id.address_manage2_name, "韩梅梅");
        type(add, R.id.address_manage2_telNum, "13900000000");
        add.findViewById(R.id.address_manage2_change).performClick();
        // A missing detail line is refused on the screen.
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        type(add, R.id.address_manage2_detail, "天河路1号");
        add.findViewById(R.id.address_manage2_change).performClick();
        waitFor(add::isFinishing);
        JSONObject saved = server.store.getJSONArray("addresses").getJSONObject(0);
        assertEquals("天河区", saved.getString("district_name"));
        // The first address added to an empty book is saved as the default.
        assertEquals(1, saved.getInt("is_default"));

        // Code 104 makes the book reload, and the empty view hides once the new address shows.
        shadowOf(book).receiveResult(new Intent(book, NewAddressActivity.class), 104, null);
        waitFor(() -> book.findViewById(R.id.address_empty).getVisibility() == View.GONE);
    }

    /** The device's GPS fix, by the Beijing Hotel. */
    private void fixAtTheBeijingHotel() {
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9110);
        here.setLongitude(116.4060);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void mapPicksANearbyPlaceForTheAddress() throws Exception {
        fixAtTheBeijingHotel();

        AddressListActivity book = addressBook();
        EditAddressActivity edit = edit(book, 1);
        edit.findViewById(R.id.address_manage2_area).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.address_map).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(LocalActivity.class.getName(), intent.getComponent().getClassName());

        LocalActivity map = start(LocalActivity.class, intent);
        ListView places = map.findViewById(R.id.map_list);
        waitFor(() -> places.getAdapter() != null);
        // The map lists three nearby places for this fix.
        assertEquals(3, places.getAdapter().getCount());
        // Picking the first place sets the map's result intent to its name, post code and
        // district.
        places.performItemClick(row(places, 0), 0, 0);
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals("北京饭店", picked.getStringExtra("des"));
        assertEquals("100004", picked.getStringExtra("post_code"));
        assertEquals("东城区", picked.getStringExtra("district_name"));

        shadowOf(edit).receiveResult(new Intent(edit, LocalActivity.class), Activity.RESULT_OK, picked);
        assertEquals("北京市 北京市 东城区", text(edit, R.id.address_manage2_address));
        assertEquals("北京饭店", text(edit, R.id.address_manage2_detail));
        // the region codes of the picked names come back from the server before the save
        long until = System.currentTimeMillis() + 1000;
        // A fixed wall-clock wait of 1000 ms, since no view changes when those codes arrive.
        waitFor(() -> System.currentTimeMillis() > until);
        edit.findViewById(R.id.address_manage2_change).performClick();
        waitFor(edit::isFinishing);
        // The district code saved for the picked place is "110101".
        assertEquals("110101", address("2").getString("district_code"));
        assertEquals("北京饭店", address("2").getString("address"));
        assertTrue(address("2").getString("province_name").equals("北京市"));
    }

    @Test
    public void theShareLocationTaskFetchesTheLastFix() throws Exception {
        fixAtTheBeijingHotel();
        // The provider and helper are set up by hand, the way the task expects to find them.
        LocationProvider provider = new LocationProvider();
        provider.init(context());
        LocationHelper helper = new LocationHelper();
        helper.setProvider(provider);
        helper.initialize(context());
        // get blocks until the task finishes; its latitude must match the simulated fix within
        // 1e-6.
        assertEquals(39.9110, ((Location) new LocationFetchTask(helper).execute().get()).getLatitude(), 1e-6);
    }

    @Test
    public void theMapOutlivesItsLocationBeingSwitchedOffAndOn() {
        // This test has no assertions: it passes if switching the map's location layer and
        // pausing, resuming and destroying the screen throw nothing.
        ActivityController<LocalActivity> screen = Robolectric.buildActivity(LocalActivity.class).setup();
        AMap map = ((MapView) screen.get().findViewById(R.id.map_local)).getMap();
        map.setMyLocationEnabled(false);
        screen.pause().resume();
        map.setMyLocationEnabled(true);
        screen.pause().stop().destroy();
    }
}
