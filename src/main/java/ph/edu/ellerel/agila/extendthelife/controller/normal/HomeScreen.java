/*
 * Serves as the signed-in user's main screen. It listens to every entry under reportList and posts
 * a notification when an entry whose Bystander_ID equals the user's uid changes to "rejected" or
 * "Coming". onCreate captures the uid and attaches the child listener, and onDestroy detaches it.
 * The click handlers open the help, account and about screens, each finishing this one, and
 * logoutNormal removes the user's GeoFire location under "bystander" before signing out. The
 * listener and the logout both use the uid captured in onCreate.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.View;

import com.firebase.geofire.GeoFire;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ph.edu.ellerel.agila.extendthelife.R;

public class HomeScreen extends AppCompatActivity {

    /**
     * Stays null if no user is signed in when the screen is created.
     */
    String uid;
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;

    /**
     * The reportList reference; this same object registers the listener in onCreate and removes it
     * in onDestroy.
     */
    private DatabaseReference root;
    private ChildEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            uid = user.getUid();
        }

        root = FirebaseDatabase.getInstance().getReference().child("reportList");

        database = FirebaseDatabase.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        listener = root.addChildEventListener(new ChildEventListener() {
            // New entries are ignored, so only changes made after this screen opens produce
            // notifications; an entry already at "rejected" or "Coming" when the listener attaches
            // triggers nothing.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Runs for any changed child of reportList, including other users' reports; the
                // uid check below filters them.
                try {
                    String id = dataSnapshot.child("Bystander_ID").getValue().toString();
                    String is_done = dataSnapshot.child("Done").getValue().toString();
                    String FA_ID = dataSnapshot.child("FA_ID").getValue().toString();
                    // Rebuilds the node key in the "<id> + <FA_ID>" form that FormScreenNoGPS
                    // uses, so the rejected branch can delete the entry and the accepted branch
                    // can pass it on.
                    final String reportID = id + " + " + FA_ID;

                    // compareTo returning 0 means exact, case-sensitive equality, so a Done value
                    // of "Rejected" would match neither branch.
                    if (uid.compareTo(id) == 0 && is_done.compareTo("rejected") == 0) {

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(HomeScreen.this);
                        builder.setSmallIcon(R.drawable.unchecked);
                        builder.setAutoCancel(true);
                        builder.setContentTitle("REPORT WAS REJECTED:");
                        builder.setContentText("Report Deleted. Please contact another First Aider. ");
                        // The pattern waits 1000 ms and then vibrates for 1000 ms.
                        builder.setVibrate(new long[]{1000, 1000});
                        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Both branches notify with id 0, so a newer notification replaces the
                        // older one instead of stacking.
                        NM.notify(0, builder.build());

                        // Deleting the node after notifying fires onChildRemoved, which does
                        // nothing, rather than onChildChanged, so the rejection is not reported
                        // twice.
                        mDatabase.child("reportList").child(reportID).removeValue();
                    } else if (uid.compareTo(id) == 0 && is_done.compareTo("Coming") == 0) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(HomeScreen.this);
                        builder.setSmallIcon(R.drawable.checked);
                        builder.setAutoCancel(true);
                        builder.setContentTitle("FIRST AIDER ACCEPTED: HELP IS ON THE WAY. PLEASE WAIT");
                        builder.setContentText("Click me to confirm that this report has been attended to.");
                        builder.setVibrate(new long[]{1000, 1000});
                        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.Verify_done");
                        // The report key travels to Verify_done as the "reportID" extra.
                        intent.putExtra("reportID", reportID);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(HomeScreen.this);
                        // addParentStack adds the parent chain declared for Verify_done, so back
                        // from that screen follows that chain.
                        stackBuilder.addParentStack(Verify_done.class);
                        stackBuilder.addNextIntent(intent);
                        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an
                        // existing matching pending intent, so a tap opens the most recent
                        // reportID.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(resultPendingIntent);
                        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NM.notify(0, builder.build());
                    }
                } catch (NullPointerException e) {
                    // report entry lacks expected fields, or no user is signed in
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops the callbacks, and the notifications they post, once this screen is
        // destroyed.
        root.removeEventListener(listener);
    }


    /**
     * Each navigation handler finishes this screen, so screens opened from here come back by
     * starting HomeScreen again, as AccountScreenNormal does.
     */
    public void RequestHelpNormal(View view) {

        Intent intent = new Intent(this, MainScreen.class);
        startActivity(intent);
        finish();
    }

    public void clickAccountNormal(View view) {

        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.AccountScreenNormal");
        startActivity(intent);
        finish();

    }

    public void clickAboutNormal(View view) {

        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AboutScreen");
        startActivity(intent);
        finish();

    }

    public void logoutNormal(View view) {

        // The location entry is removed using the uid captured in onCreate, and this happens
        // before signOut.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("bystander");
        GeoFire geoFire = new GeoFire(ref);
        geoFire.removeLocation(uid);
        FirebaseAuth.getInstance().signOut();
        // The method screen is opened by action string, and finishing leaves no signed-in screen
        // on the back stack.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.MethodScreen");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and starts nothing in its place.
        finish();
    }
}
