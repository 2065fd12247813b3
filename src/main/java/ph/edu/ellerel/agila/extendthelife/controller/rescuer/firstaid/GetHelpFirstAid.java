/*
 * Works on the report reportList/<Bystander_id> + <uid> that the first aider accepted. It asks
 * Places for the nearest key under "Ambulance" from the current GPS fix, then writes that uid and
 * "Contacted" into the report. A lasting listener on Ambulance_Coming mirrors each new value on
 * screen until onDestroy detaches it.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;
import ph.edu.ellerel.agila.extendthelife.controller.Places;

/**
 * Calls the ambulance nearest to the first aider for the case being attended to, and shows the
 * report's Ambulance_Coming as the ambulance answers.
 */
public class GetHelpFirstAid extends AppCompatActivity {

    String Bystander_id;
    private DatabaseReference report;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_help_first_aid);

        Bystander_id = getIntent().getStringExtra("Bystander_id");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Uses the same key format as MainScreenRescuer, so both screens address the one report.
        report = FirebaseDatabase.getInstance().getReference().child("reportList")
                .child(Bystander_id + " + " + uid);

        // The place is read without publishing, so the first aider's stored place is not updated
        // here.
        GeoLocation here = Places.lastKnown(this);
        if (here == null) {
            Toast.makeText(this, "Your place is not known.", Toast.LENGTH_LONG).show();
        } else {
            Places.nearest("Ambulance", here, new LocationCallback() {
                @Override
                public void onLocationResult(String key, GeoLocation location) {
                    if (key == null) {
                        Toast.makeText(GetHelpFirstAid.this, "No ambulance nearby.", Toast.LENGTH_LONG).show();
                    } else {
                        // HomeScreenAmbulance notifies the ambulance whose uid is in Ambulance.
                        report.child("Ambulance").setValue(key);
                        // The status is set after the uid. The listener below shows "Contacted",
                        // then whatever the ambulance writes, such as "Coming" or "rejected".
                        report.child("Ambulance_Coming").setValue("Contacted");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Kept in a field so that onDestroy can detach this same listener, which would otherwise
        // keep updating a closed screen.
        listener = report.child("Ambulance_Coming").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The field may be absent, and a null value is skipped rather than shown.
                if (dataSnapshot.getValue() != null) {
                    ((TextView) findViewById(R.id.ambulanceStatus)).setText(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        report.child("Ambulance_Coming").removeEventListener(listener);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.HomeScreenFirstAid");
        // The case is passed back so HomeScreenFirstAid can still request help for it.
        intent.putExtra("Bystander_id", Bystander_id);
        startActivity(intent);
        finish();
    }
}
