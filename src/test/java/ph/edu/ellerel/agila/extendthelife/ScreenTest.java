/*
 * Shared base for the screen tests: it resets the Firebase stubs before every test and gives
 * helpers that act as a user does, starting screens, typing into fields and clicking buttons by
 * label. Stub callbacks are posted to the main looper, so each helper that acts idles before
 * returning, and read turns the listener API into a plain return value. Navigation is checked by
 * taking intents off Robolectric's started-activity record and resolving them against the
 * manifest, so nextScreen and follow each consume the intent they inspect.
 */
package ph.edu.ellerel.agila.extendthelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ph.edu.ellerel.agila.extendthelife.controller.general.AboutScreen;
import ph.edu.ellerel.agila.extendthelife.controller.general.MethodScreen;
import ph.edu.ellerel.agila.extendthelife.controller.normal.FormScreenNoGPS;

/**
 * Runs the screens as the app joins them, each test from an empty database with nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void emptyDatabaseAndNobodySignedIn() throws Exception {
        // Nulls each stub's private static instance field by reflection, so the next getInstance
        // builds a fresh, empty one; a stub without that field fails every test with
        // NoSuchFieldException.
        for (Class<?> stub : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = stub.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Always uses password "secret"; with the auth stub the same email gives the same uid on every
     * call. If the email first signed in with another password, the stub refuses, and this returns
     * whoever was still signed in or throws NullPointerException if nobody was.
     */
    protected static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    protected static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture final locals.
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling delivers the snapshot; a missing node and a listener that never ran both leave
        // null.
        idle();
        return value[0];
    }

    protected static void idle() {
        // Runs every task already due on the main looper, including the Task stub's posted
        // completion callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's last known GPS place, with the permission granted. */
    protected static void placeAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application, so screens started afterwards may read the place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static void publish(String folder, String uid, double latitude, double longitude) {
        // GeoFire stores the point under folder/uid, the node that homeButtons later expects
        // logout to remove.
        new GeoFire(db(folder)).setLocation(uid, new GeoLocation(latitude, longitude));
        idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle then runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** A home screen that was opened and then left through About, and that Android then destroyed. */
    protected static void leftHome(Class<? extends Activity> home) {
        // After About, the full pause, stop and destroy run the screen's teardown, so it cannot
        // react to reports sent later.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(home).setup();
        idle();
        click(controller.get(), "About");
        controller.pause().stop().destroy();
    }

    /** The screen that the manifest names for an intent, by its intent filter. */
    protected static String screenOf(Intent intent) {
        // resolveActivity gives null when no activity matches, and this then throws
        // NullPointerException.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    protected static String nextScreen(Activity from) {
        // Removes the intent from the record, so a second call sees the next screen started; null
        // means none was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : screenOf(intent);
    }

    /** Opens the screen that the activity last started, with the intent it was given. */
    protected static Activity follow(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the resolved class is not an Activity.
        return start(Class.forName(screenOf(intent)).asSubclass(Activity.class), intent);
    }

    protected static Activity follow(Activity from) throws Exception {
        return follow(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the
     * screen has no such view.
     */
    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no AlertDialog was shown in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The intent that a notification's PendingIntent opens: the last of its task stack. */
    protected static Intent opens(PendingIntent pendingIntent) {
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        // A PendingIntent built from a task stack saves several intents with the opened screen
        // last; a single-intent one has length 1.
        return intents[intents.length - 1];
    }

    /**
     * Depth-first, parents before children, appending matches to found and returning that same
     * list.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Clicks the button with this label, through its android:onClick. */
    protected static void click(Activity screen, String label) {
        // Searches the whole window, so a button is found whatever layout holds it; the first
        // exact, case-sensitive match in tree order wins.
        for (Button button : views(screen.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (button.getText().toString().equals(label)) {
                button.performClick();
                // Lets the writes and callbacks set off by the click finish before the test checks
                // them.
                idle();
                return;
            }
        }
        // Fails the test when no button shows this label.
        throw new AssertionError("no button " + label);
    }

    protected static void fillAll(Activity screen, String text) {
        for (EditText field : views(screen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>())) {
            field.setText(text);
        }
    }

    /** Stores a profile as the register forms do, with city "Manila" and mobile "09171234567". */
    protected static void profile(String uid, String userlvlid) {
        // Each key gets a value such as "username of <uid>", so every field is non-empty.
        for (String key : new String[]{"username", "fname", "mname", "lname", "orgname", "license", "birthdate",
                "streetname", "region", "province", "barangay"}) {
            db("users/" + uid + "/" + key).setValue(key + " of " + uid);
        }
        db("users/" + uid + "/userid").setValue(uid);
        db("users/" + uid + "/userlvlid").setValue(userlvlid);
        db("users/" + uid + "/city").setValue("Manila");
        db("users/" + uid + "/mobile").setValue("09171234567");
        idle();
    }

    /** The signed-in bystander sends a report to a first aider through the report form. */
    protected static void sendReport(String faUid) {
        // ID is the current user, so the bystander must be signed in; FA_ID names the first aider
        // who receives the report.
        Intent intent = new Intent().putExtra("mobile", "09171234567").putExtra("fullname", "Ben Cruz")
                .putExtra("ID", FirebaseAuth.getInstance().getCurrentUser().getUid()).putExtra("FA_ID", faUid);
        Activity form = start(FormScreenNoGPS.class, intent);
        type(form, R.id.locationField, "Rizal Park");
        click(form, "Send report");
        // Takes that started screen off the record, so later nextScreen or follow calls in the
        // test don't pick it up.
        shadowOf(form).getNextStartedActivity(); // its HomeScreen
    }

    /** A home screen's Account and About buttons open their screens; logout unpublishes and signs out. */
    protected static void homeButtons(Class<? extends Activity> home, String account, String folder) throws Exception {
        String uid = signIn("home@example.com");
        // Publishing the user in folder gives logout something to remove, checked below.
        publish(folder, uid, 14.5, 121.0);
        Activity screen = start(home);
        click(screen, "Account");
        // nextScreen consumes the Account intent, so follow below sees About's.
        assertEquals(account, nextScreen(screen));
        click(screen, "About");
        assertTrue(follow(screen) instanceof AboutScreen);
        // Going to About leaves the user published; only Logout removes the node.
        assertNotNull(read(folder + "/" + uid));
        click(screen, "Logout");
        assertNull(read(folder + "/" + uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MethodScreen.class.getName(), nextScreen(screen));
    }
}
