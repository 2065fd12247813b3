/*
 * On creation it publishes the bystander under "bystander", asks Places for the nearest key under
 * "first-aider", then reads that user's profile into fields and shows the name. reportClick goes
 * on only once FA_id is set, and passes the four fields as extras to FormScreenNoGPS. All lookups
 * are asynchronous, so a tap before they finish meets a null FA_id.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;
import ph.edu.ellerel.agila.extendthelife.controller.Places;

/**
 * Publishes the bystander's place, finds the nearest first aider within 10 km and opens the report
 * form addressed to that first aider.
 */
public class MainScreen extends AppCompatActivity {

    String uid;
    /**
     * Null until a first aider's profile has been read; reportClick tests this field alone.
     */
    String FA_id;
    String mobile;
    String fullname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        // Assumes a signed-in user; the uid keys both the published place and the report.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        GeoLocation here = Places.publish(this, "bystander", uid);
        // Without a GPS fix no search runs, so FA_id stays null and Report only shows a toast.
        if (here != null) {
            Places.nearest("first-aider", here, new LocationCallback() {
                @Override
                public void onLocationResult(final String key, GeoLocation location) {
                    if (key == null) {
                        ((TextView) findViewById(R.id.firstAiderName)).setText("No first aider nearby.");
                        return;
                    }
                    FirebaseDatabase.getInstance().getReference().child("users").child(key)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The profile must hold mobile, fname and lname; fullname
                                    // joins the last two with one space.
                                    mobile = dataSnapshot.child("mobile").getValue().toString();
                                    fullname = dataSnapshot.child("fname").getValue().toString() + " "
                                            + dataSnapshot.child("lname").getValue().toString();
                                    // Set after mobile and fullname, so a non-null FA_id means all
                                    // three are filled.
                                    FA_id = key;
                                    ((TextView) findViewById(R.id.firstAiderName)).setText(fullname);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void reportClick(View view) {
        if (FA_id == null) {
            Toast.makeText(this, "No first aider found yet.", Toast.LENGTH_LONG).show();
        } else {
            // The extras that FormScreenNoGPS reads.
            Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.FormScreenNoGPS");
            intent.putExtra("mobile", mobile);
            intent.putExtra("fullname", fullname);
            intent.putExtra("ID", uid);
            intent.putExtra("FA_ID", FA_id);
            startActivity(intent);
            // The form replaces this screen; MainScreen is not kept under it.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens HomeScreen explicitly as a new start and closes this screen.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen");
        startActivity(intent);
        finish();
    }
}
