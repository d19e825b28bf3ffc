package edu.ku.spencer.spencertourapp.beacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.estimote.sdk.b_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache, attributes and region ids are static, so they are shared by every instance and survive
 * across activities.
 */
public class BeaconManager {

    public static HashMap<Long, Object> cache;
    private static Map<String, Object> attributes;
    private static String[] regionIds;
    private Context context;
    private b_2 beaconManager;

    private boolean monitoring;
    private boolean ranging;

    public BeaconManager(Context context) {
        this.context = context;
        beaconManager = new b_2(context.getApplicationContext());

        monitoring = false;
        ranging = false;

        // attributes doubles as the marker that the statics were already set up.
        if (attributes == null) {
            initStatics();
        }
    }

    /**
     * HashMap with Long keys is kept instead of a sparse array.
     */
    @SuppressLint("UseSparseArrays")
    private void initStatics() {
        cache = new HashMap<>();
        attributes = new HashMap<>();
        regionIds = new String[0];
    }

    public void start(Activity activity) {

    }

    public void stop() {

    }

}
