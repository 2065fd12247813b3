/*
 * First-aider home screen. While it exists, it watches the "reportList" node and posts a phone
 * notification for each report whose FA_ID is the signed-in user's uid and whose Done value is
 * exactly "Pending". Tapping that notification opens the rescuer main screen with the report's
 * Bystander_id. The listener is attached in onCreate and removed in onDestroy. The button handlers
 * move to other screens and finish this one. Logout removes the user's GeoFire entry under
 * "first-aider" and then signs out.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid;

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
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ph.edu.ellerel.agila.extendthelife.R;
import ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer;

public class HomeScreenFirstAid extends AppCompatActivity {

    /**
     * Set only inside requestHelp to the intent that started this activity.
     */
    Intent i;
    /**
     * Stays null when no user is signed in. The comparison in onChildAdded then throws, the catch
     * swallows it, and no report raises a notification.
     */
    String uid;
    private DatabaseReference root;
    private ChildEventListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen_first_aid);

        root = FirebaseDatabase.getInstance().getReference().child("reportList");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            uid = user.getUid();
        }

        // Firebase calls onChildAdded once for every report already in the list and again for each
        // new one. So pending reports for this user notify again every time the screen is created.
        // The returned listener is kept so onDestroy can detach exactly this one.
        listener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    //get ids and location report
                    String id = dataSnapshot.child("FA_ID").getValue().toString();
                    String Bystander_id = dataSnapshot.child("Bystander_ID").getValue().toString();
                    String location = dataSnapshot.child("Location").getValue().toString();
                    String is_done = dataSnapshot.child("Done").getValue().toString();

                    //make a notification
                    NotificationCompat.Builder builder;
                    NotificationManager NM;

                    //User ID and found ID is the same and is not yet done
                    if (uid.compareTo(id) == 0 && is_done.compareTo("Pending") == 0){
                        builder = new NotificationCompat.Builder(HomeScreenFirstAid.this);
                        builder.setSmallIcon(R.drawable.first);
                        builder.setAutoCancel(true);
                        builder.setContentTitle("REPORT RECEIVED:");
                        builder.setContentText("Location:" + location);
                        // The pattern waits 1000 ms, then vibrates for 1000 ms.
                        builder.setVibrate(new long[] { 1000, 1000 });
                        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);


                        //create intent
                        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer");
                        intent.putExtra("Bystander_id", Bystander_id);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(HomeScreenFirstAid.this);
                        // This adds the parent activities declared for MainScreenRescuer in the
                        // manifest, so Back from the opened screen goes to that parent rather than
                        // leaving the app.
                        stackBuilder.addParentStack(MainScreenRescuer.class);
                        stackBuilder.addNextIntent(intent);
                        // The request code follows the bystander, so each report's notification
                        // keeps its own PendingIntent and opens with its own Bystander_id.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(Bystander_id.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);

                        NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is the current time in milliseconds cut to an int. Reports
                        // arriving in different milliseconds get separate notifications instead of
                        // replacing one another.
                        NM.notify((int) System.currentTimeMillis(), builder.build());
                    }

                } catch (NullPointerException e){

                }
            }

            // Only additions notify. A report that changes to "Pending" or gets a new FA_ID after
            // it was added raises nothing.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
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
        // After this no more report callbacks reach the destroyed activity.
        root.removeEventListener(listener);
    }

    /**
     * Bystander_id comes from the intent that started this screen. If the extra is missing,
     * getStringExtra returns null, isEmpty throws, and the catch shows the same toast as an empty
     * id.
     */
    public void requestHelp(View view) {
        try {
            //just checking if firstaid is attending to a case
            //Bystander_id from the starting intent

            i = getIntent();
            String Bystander_id = i.getStringExtra("Bystander_id");

            //go to the screen if he has a case
            if (!Bystander_id.isEmpty()) {
                Intent get_help_activity = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.GetHelpFirstAid");
                get_help_activity.putExtra("Bystander_id",Bystander_id);
                startActivity(get_help_activity);
                // The help screen replaces this one on the back stack.
                finish();
            }else{
                Toast.makeText(this, "You are not attending any case.", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            Toast.makeText(this, "You are not attending any case.", Toast.LENGTH_LONG).show();
        }


    }

    public void requestBoardFirstAid(View view) {
        Intent get_board_activity = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer");
        startActivity(get_board_activity);
        finish();
    }

    public void clickAccountFirstAid(View view) {
        Intent accountScreen = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.AccountScreenRescuer");
        startActivity(accountScreen);
        finish();
    }

    public void clickAboutFirstAid(View view) {
        Intent aboutScreen = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AboutScreen");
        startActivity(aboutScreen);
        finish();
    }





    @Override
    public void onBackPressed() {
        // This only closes the screen, unlike the sign-up screens, which start the account picker.
        finish();
    }

    public void logoutFirstAid(View view) {

        // GeoFire deletes the location stored under this uid in the "first-aider" node. The
        // removal is started before sign-out, while the user is still authenticated.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("first-aider");
        GeoFire geoFire = new GeoFire(ref);
        geoFire.removeLocation(uid);

        FirebaseAuth.getInstance().signOut();
        Intent goToMethodScreen = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.MethodScreen");
        startActivity(goToMethodScreen);
        finish();
    }
}
