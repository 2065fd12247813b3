/*
 * Publishes and queries phone places through GeoFire. lastKnown reads the GPS fix that the other
 * two methods build on. publish writes that fix under a folder keyed by uid. nearest runs a
 * one-shot 10 km query over another folder, collecting keys in a map as GeoFire reports them, and
 * picks the closest once the initial data is loaded. Each call makes its own GeoFire, so calls
 * share no state, and nearest hands back its result only through the callback, asynchronously.
 */
package ph.edu.ellerel.agila.extendthelife.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.LocationCallback;
import com.firebase.geofire.util.GeoUtils;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's place for the main screens: published with GeoFire under a folder ("bystander",
 * "first-aider" or "Ambulance"), and used to find the nearest user that GeoFire keeps under another.
 */
public class Places {

    /**
     * The last place that GPS gave, or null when none is known or the location permission is
     * missing.
     */
    public static GeoLocation lastKnown(Context context) {
        // Only the GPS provider is asked, so a fix known only to the network provider yields null.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return new GeoLocation(location.getLatitude(), location.getLongitude());
            }
        } catch (SecurityException e) {
            // location permission not granted
        }
        return null;
    }

    /**
     * Publishes the last known place under folder/uid, where logout removes it, and returns it.
     */
    public static GeoLocation publish(Context context, String folder, String uid) {
        GeoLocation here = lastKnown(context);
        // Nothing is written without a fix, so the folder keeps whatever place this uid had
        // before.
        if (here != null) {
            new GeoFire(FirebaseDatabase.getInstance().getReference(folder)).setLocation(uid, here);
        }
        return here;
    }

    /**
     * Looks within 10 km of here under folder. When the query is ready it stops and hands the
     * nearest key and its place to the callback once, or null and null when nobody is there.
     */
    public static void nearest(String folder, final GeoLocation here, final LocationCallback callback) {
        // Holds the keys inside the radius as last reported, so exits and moves seen before ready
        // are reflected in the pick.
        final Map<String, GeoLocation> found = new HashMap<>();
        final GeoQuery query = new GeoFire(FirebaseDatabase.getInstance().getReference(folder)).queryAtLocation(here, 10);
        query.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                found.put(key, location);
            }

            @Override
            public void onKeyExited(String key) {
                found.remove(key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                found.put(key, location);
            }

            @Override
            public void onGeoQueryReady() {
                // Detaching here makes the callback fire once; later entries or exits are ignored.
                query.removeAllListeners();
                String nearestKey = null;
                for (String key : found.keySet()) {
                    // A linear scan for the smallest distance; a tie keeps the key met first in
                    // HashMap order. For example, a key 0.1 km away replaces one 7.5 km away.
                    if (nearestKey == null || GeoUtils.distance(here, found.get(key)) < GeoUtils.distance(here, found.get(nearestKey))) {
                        nearestKey = key;
                    }
                }
                // With no keys, nearestKey stays null and found.get(null) gives null, hence null
                // and null.
                callback.onLocationResult(nearestKey, found.get(nearestKey));
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                // Errors go to onCancelled instead, also once.
                query.removeAllListeners();
                callback.onCancelled(error);
            }
        });
    }
}
