/*
 * Drives beacon ranging under Robolectric with a shadow Bluetooth LE adapter that bluetoothOn
 * turns on before each test. see() builds one advertisement with the sample content's beacon uuid,
 * hands it to every registered scan callback, and moves the main looper on 1100 ms so that ranging
 * acts on it. The tests check three things: BeaconActivity lists the exhibition and object linked
 * to a known beacon, an unknown beacon leaves the empty message, and a refused scan is started
 * again. A last test checks that ScanResultCache keeps both kinds of record for one device.
 */
package edu.ku.spencer.spencertourapp.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.estimote.sdk.DeviceId;
import com.estimote.sdk.connection.internal.DeviceType;
import com.estimote.sdk.location.LocationData;
import com.estimote.sdk.service.scan.ScanResultCache;
import com.estimote.sdk.telemetry.TelemetryPacket;

import edu.ku.spencer.spencertourapp.R;
import edu.ku.spencer.spencertourapp.TestSupport;
import edu.ku.spencer.spencertourapp.home.HomeActivity;
import edu.ku.spencer.spencertourapp.object.ArtObjectActivity;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private BluetoothAdapter bluetooth;

    @Before
    public void bluetoothOn() {
        final Application app = RuntimeEnvironment.getApplication();
        // The package manager reports Bluetooth LE, and the adapter is both enabled and in
        // STATE_ON, so every test starts with Bluetooth available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
    }

    /**
     * Hands the running scans the advertisement of the sample content's beacon uuid with the given
     * major and minor, and lets one ranging tick pass.
     */
    private void see(int major, int minor) {
        // The same uuid as the beacon rows of the synced sample content.
        final UUID uuid = UUID.fromString("6F1A3C52-8B4D-4E2A-9C71-0D5E3B2A4F10");
        // The fixed 9-byte prefix, the 16 uuid bytes, the 2-byte major, the 2-byte minor and one
        // last byte make exactly the 30 allocated bytes. ByteBuffer writes big-endian, so a major
        // of 100 is written as 0x00 0x64.
        final ByteBuffer bytes = ByteBuffer.allocate(30).put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        final ScanResult result = new ScanResult(bluetooth.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(bytes.array()), -60, SystemClock.elapsedRealtimeNanos());
        final ShadowBluetoothLeScanner scanner = Shadow.extract(bluetooth.getBluetoothLeScanner());
        // Every scan the app has running gets the result, as if the stack had delivered it to each
        // of them.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Moves the clock past one ranging tick so that delayed main-thread messages run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * The text of each laid-out list entry: a header's title or a row's title.
     */
    private static String shown(RecyclerView list) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View item = list.getChildAt(i);
            // Headers are bare TextViews, while rows hold their title in R.id.title; only laid-out
            // children are read.
            texts.add(((TextView) (item instanceof TextView ? item : item.findViewById(R.id.title))).getText().toString());
        }
        // List.toString gives the "[a, b]" form that the test compares against.
        return texts.toString();
    }

    @Test
    public void beaconOfExhibitionAndObjectListsBothAndOpensThem() throws Exception {
        TestSupport.sync();
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.settle();
        final View view = home.get().findViewById(R.id.snackbar_action);
        // On a synced home screen a snackbar offers the nearby screen; clicking its action and
        // pausing home must dismiss it.
        assertTrue(view.isShown());
        view.performClick();
        home.pause();
        TestSupport.settle();
        assertFalse(view.isShown());

        // The snackbar action started BeaconActivity.
        final BeaconActivity nearby = TestSupport.next(home.get(), BeaconActivity.class);
        // Major 100 with minor 1 is a beacon known to the sample content.
        see(100, 1);
        final RecyclerView list = (RecyclerView) nearby.findViewById(R.id.recycler);
        // Two headers and one row under each make four children.
        TestSupport.waitFor(() -> list.getChildCount() == 4);
        assertEquals("[Exhibitions, Rivers and Roads, Objects, River Bend]", shown(list));

        // Child 3 is the River Bend row; peek leaves the intent in place so next() can still take
        // it.
        list.getChildAt(3).performClick();
        // The object's family holds only object 1001.
        assertArrayEquals(new long[] {1001}, shadowOf(nearby).peekNextStartedActivity().getLongArrayExtra("OBJECT_FAMILY"));
        TestSupport.next(nearby, ArtObjectActivity.class);
    }

    @Test
    public void unknownBeaconLeavesTheEmptyMessage() throws Exception {
        TestSupport.sync();
        final BeaconActivity nearby = Robolectric.buildActivity(BeaconActivity.class).setup().get();
        // Minor 9 matches no synced beacon, so nothing is cached and the list stays empty.
        see(100, 9);
        assertTrue(BeaconManager.cache.isEmpty());
        TestSupport.settle();
        final TextView empty = (TextView) nearby.findViewById(R.id.empty);
        assertEquals(0, ((RecyclerView) nearby.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(nearby.getString(R.string.no_beacon_links_message), empty.getText().toString());
    }

    @Test
    public void aScanRefusedForTooManyFiltersStartsAgain() throws Exception {
        TestSupport.sync();
        Robolectric.buildActivity(BeaconActivity.class).setup();
        final ShadowBluetoothLeScanner scanner = Shadow.extract(bluetooth.getBluetoothLeScanner());
        final ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // The stack keeps no scan that it refuses.
        bluetooth.getBluetoothLeScanner().stopScan(callback);
        // After the failure the same callback must be registered again, and a later advertisement
        // then reaches it and fills the cache.
        callback.onScanFailed(-99);
        assertTrue(scanner.getScanCallbacks().contains(callback));
        see(100, 1);
        assertFalse(BeaconManager.cache.isEmpty());
    }

    @Test
    public void locationAndTelemetryOfOneDeviceAreBothCached() {
        final ScanResultCache cache = new ScanResultCache();
        final LocationData location = new LocationData();
        location.identifier = new DeviceId("a1");
        final TelemetryPacket telemetry = new TelemetryPacket();
        telemetry.identifier = new DeviceId("a1");
        // Both records share device id "a1", and the snapshot is taken at the time they were put,
        // 1000.
        cache.putLocation(location, 1000);
        cache.putTelemetry(telemetry, 1000);
        final ScanResultCache.ScanSnapshot snapshot = cache.snapshot(1000);
        assertEquals(Arrays.asList(location), snapshot.foregroundOf(DeviceType.LOCATION));
        assertEquals(Arrays.asList(telemetry), snapshot.foregroundOf(DeviceType.TELEMETRY));
    }
}
