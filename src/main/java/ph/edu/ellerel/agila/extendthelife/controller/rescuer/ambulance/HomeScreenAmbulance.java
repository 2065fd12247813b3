/*
 * Home screen for an ambulance account that also turns report updates into notifications. When
 * opened with a "report_id" extra, it first marks that report as rejected and clears its
 * ambulance. It then listens for changes to any report under reportList. When a report names this
 * user as its ambulance with status "Contacted", it posts a notification whose Accept action opens
 * MainScreenAmbulance and whose Reject action reopens this screen with the report's key. The
 * remaining methods only navigate, and logout also deletes this user's GeoFire location before
 * signing out.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance;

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

public class HomeScreenAmbulance extends AppCompatActivity {
    NotificationManager NM;
    String uid;
    private FirebaseDatabase database;
    private DatabaseReference mDatabase;
    private DatabaseReference root;
    private ChildEventListener listener;
    Intent i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_ambulance);

        // uid stays null when no user is signed in. The listener below then throws on
        // uid.compareTo, and its catch ignores every report.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            uid = user.getUid();
        }

        // A plain launch carries no "report_id" extra, so reportid is null, child(null) throws
        // NullPointerException and the empty catch skips both writes. Only a launch from the
        // Reject action writes.
        try {
        i = getIntent();
        String reportid = i.getStringExtra("report_id");
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference();
        // Uses the key composed by the Reject action below. The two writes are separate and not
        // atomic.
        mDatabase.child("reportList").child(reportid).child("Ambulance_Coming").setValue("rejected");
        mDatabase.child("reportList").child(reportid).child("Ambulance").setValue("none");}
        catch( NullPointerException err){ }

        //notification
        root = FirebaseDatabase.getInstance().getReference().child("reportList");
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference();

        // onChildAdded does nothing, so a report that already names this user as "Contacted" when
        // first added posts no notification until it changes again.
        listener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    // All five children must exist. A missing one makes getValue() null,
                    // toString() throws and the report is ignored.
                    String A_id = dataSnapshot.child("Ambulance").getValue().toString();
                    final String A_status = dataSnapshot.child("Ambulance_Coming").getValue().toString();
                    final String location = dataSnapshot.child("Location").getValue().toString();
                    String FA_id = dataSnapshot.child("FA_ID").getValue().toString();
                    String Bystander_id = dataSnapshot.child("Bystander_ID").getValue().toString();

                    // compareTo == 0 means the strings are equal. Both the assigned ambulance id
                    // and the "Contacted" status must match.
                    if(uid.compareTo(A_id) == 0 && A_status.compareTo("Contacted") == 0){
                        NotificationCompat.Builder builder =new NotificationCompat.Builder(HomeScreenAmbulance.this);
                        builder.setSmallIcon(R.drawable.ambulance);
                        builder.setAutoCancel(true);

                        builder.setContentTitle("REPORT RECEIVED:"); // header message
                        builder.setContentText("Location:"+location); // body message
                        builder.setVibrate(new long[] {1000,1000});
                        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance");
                        intent.putExtra("FA_id", FA_id);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(HomeScreenAmbulance.this);
                        stackBuilder.addParentStack(MainScreenAmbulance.class);
                        stackBuilder.addNextIntent(intent);
                        // Accept and Reject use different actions, so their PendingIntents stay
                        // distinct even though both use request code 0. FLAG_UPDATE_CURRENT
                        // replaces the extras of an existing one, so a newer notification's ids
                        // overwrite an older one's.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent intent_reject = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance");
                        // Rebuilds the report key from its two ids with " + " between them. For
                        // example, Bystander_ID "b7" and FA_ID "f3" give "b7 + f3", which onCreate
                        // then uses as the child of reportList.
                        String report_id = Bystander_id+" + "+FA_id;
                        intent_reject.putExtra("report_id", report_id);
                        TaskStackBuilder stackBuilder_reject = TaskStackBuilder.create(HomeScreenAmbulance.this);
                        stackBuilder_reject.addParentStack(HomeScreenAmbulance.class);
                        stackBuilder_reject.addNextIntent(intent_reject);
                        PendingIntent pendingIntent_reject = stackBuilder_reject.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.addAction(R.drawable.unchecked, "Reject", pendingIntent_reject);
                        builder.addAction(R.drawable.checked, "Accept", pendingIntent);

                        NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id is always 0, so a new report's notification replaces
                        // the one already shown.
                        NM.notify(0,builder.build());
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
        // Stops the child listener so that notifications are not posted after this screen is
        // destroyed.
        root.removeEventListener(listener);
    }

    public void nearbyHospitals(View view){
        Intent i = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance");
        startActivity(i);
        finish();
    }

    public void clickAccountAmbulance(View view){
        Intent i = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.AccountScreenAmbulance");
        startActivity(i);
        finish();
    }

    public void clickAboutAmbulance(View view){
        Intent i = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AboutScreen");
        startActivity(i);
        finish();
    }

    public void logoutAmbulance(View view){
        // Removes this uid's entry from the GeoFire locations kept under "Ambulance", then signs
        // out and opens the method screen.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Ambulance");
        GeoFire geoFire = new GeoFire(ref);
        geoFire.removeLocation(uid);

        FirebaseAuth.getInstance().signOut();
        Intent i = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.MethodScreen");
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen. No other activity is started.
        finish();
    }
}
