/*
 * Displays one report and lets the user close it out. onCreate takes the report key from the
 * "reportID" extra and keeps a listener on reportList/<reportID> that refills six TextViews
 * through showReport each time the record changes. onDestroy removes that same listener. Done
 * writes "Done" to two children of the report, thanks the user and moves to the home screen.
 * showReport is static and takes the Activity, so any screen whose layout has the same six view
 * ids can reuse it.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;

public class Verify_done extends AppCompatActivity {
    Intent i;
    String reportID;
    private FirebaseDatabase database;
    private DatabaseReference mDatabase;
    private FirebaseUser currentUser;
    /**
     * Held so onDestroy can detach exactly this instance, since removal matches by listener object
     * and not by callback code.
     */
    private ValueEventListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_done);
        i = getIntent();
        reportID = i.getStringExtra("reportID");
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference();
        // The listener fires once with the current record and again after every change to it.
        // reportID must be non-null because it becomes a path segment.
        listener = mDatabase.child("reportList").child(reportID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showReport(Verify_done.this, dataSnapshot);
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.child("reportList").child(reportID).removeEventListener(listener);
    }

    /**
     * Shows a report's fields in the six TextViews of a screen that has them.
     */
    public static void showReport(Activity screen, DataSnapshot dataSnapshot) {
        // All six children must exist: getValue() returns null for a missing child, and toString()
        // then throws before any TextView is set.
        String timetxt = dataSnapshot.child("Time").getValue().toString();
        String datetxt = dataSnapshot.child("Date").getValue().toString();
        String loctxt = dataSnapshot.child("Location").getValue().toString();
        String typetxt = dataSnapshot.child("Type").getValue().toString();
        String numbertxt = dataSnapshot.child("number").getValue().toString();
        String situationtxt = dataSnapshot.child("Situation").getValue().toString();

        ((TextView) screen.findViewById(R.id.Time)).setText(timetxt);
        ((TextView) screen.findViewById(R.id.Date)).setText(datetxt);
        ((TextView) screen.findViewById(R.id.Location)).setText(loctxt);
        ((TextView) screen.findViewById(R.id.Type)).setText(typetxt);
        ((TextView) screen.findViewById(R.id.Number)).setText(numbertxt);
        ((TextView) screen.findViewById(R.id.Situation)).setText(situationtxt);

    }

    public void Done(View view){
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference();
        // setValue returns at once and the writes complete in the background, so the screen
        // finishes without waiting for them.
        mDatabase.child("reportList").child(reportID).child("Ambulance_Coming").setValue("Done");
        mDatabase.child("reportList").child(reportID).child("Done").setValue("Done");
        Toast.makeText(this, "Thank you for your help in saving a life. God bless you", Toast.LENGTH_LONG).show();

        Intent i = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen");
        startActivity(i);
        // finish drops this screen from the back stack, so Back from the home screen does not
        // reopen the closed report.
        finish();
    }
}
