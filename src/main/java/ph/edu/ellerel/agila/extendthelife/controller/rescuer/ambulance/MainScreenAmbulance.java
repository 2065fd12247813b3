/*
 * Publishes the ambulance under "Ambulance" and keeps the returned place for the hospital search.
 * With an FA_id extra, it scans every report once. It marks as "Coming" those whose FA_ID is that
 * first aider and whose Ambulance is this uid, and shows their Location. Back always returns to
 * HomeScreenAmbulance.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;
import ph.edu.ellerel.agila.extendthelife.controller.Places;

/**
 * The ambulance's board. It publishes the ambulance's place, where first aiders look for the
 * nearest one; opened with "FA_id" it takes that first aider's request, and it shows nearby
 * hospitals in the phone's maps app.
 */
public class MainScreenAmbulance extends AppCompatActivity {

    String uid;
    /**
     * Null when there was no GPS fix at creation; it is not refreshed later.
     */
    GeoLocation here;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen_ambulance);

        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        here = Places.publish(this, "Ambulance", uid);

        final String FA_id = getIntent().getStringExtra("FA_id");
        if (FA_id != null) {
            final DatabaseReference reports = FirebaseDatabase.getInstance().getReference().child("reportList");
            reports.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot report : dataSnapshot.getChildren()) {
                        // Both fields must match, so reports of the same first aider assigned to
                        // another ambulance are left alone; non-string values never match.
                        if (FA_id.equals(report.child("FA_ID").getValue()) && uid.equals(report.child("Ambulance").getValue())) {
                            // GetHelpFirstAid watches this field and shows the new value. If
                            // several reports match, each is marked and the text ends with the
                            // last one's location.
                            reports.child(report.getKey()).child("Ambulance_Coming").setValue("Coming");
                            ((TextView) findViewById(R.id.reportLocation)).setText(report.child("Location").getValue().toString());
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void nearbyHospitals(View view) {
        if (here == null) {
            Toast.makeText(this, "Your place is not known.", Toast.LENGTH_LONG).show();
        } else {
            // Builds a geo URI centred here with a hospital query; for example, 14.5 and 121.25
            // give "geo:14.5,121.25?q=hospital".
            Uri hospitals = Uri.parse("geo:" + here.latitude + "," + here.longitude + "?q=hospital");
            startActivity(new Intent(Intent.ACTION_VIEW, hospitals));
        }
    }

    @Override
    public void onBackPressed() {
        // No extras are passed, so the home screen opens afresh.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance");
        startActivity(intent);
        finish();
    }
}
