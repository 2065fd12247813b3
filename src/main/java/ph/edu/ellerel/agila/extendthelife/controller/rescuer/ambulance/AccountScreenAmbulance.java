/*
 * Edits the signed-in ambulance account stored at users/<uid>. This is a smaller set than the
 * rescuer form: ten fields, with no first, middle or last name. onCreate keeps a listener that
 * fills the ten EditTexts from that node, and onDestroy removes it. saveAmbulance checks all ten
 * fields for emptiness before writing each one back under the key it was read from. Saving and
 * Back both continue to the ambulance home screen.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;

public class AccountScreenAmbulance extends AppCompatActivity {
    private FirebaseDatabase database;
    private DatabaseReference mDatabase;
    private FirebaseUser currentUser;
    /**
     * Stored so onDestroy can pass the same object to removeEventListener.
     */
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_screen_ambulance);

        // Requires a signed-in user. With none, getCurrentUser() is null and getUid() below
        // throws.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference();
        // Runs with the current record and after every change to it. Each run overwrites all ten
        // EditTexts, so edits not yet saved are lost when the record changes.
        listener = mDatabase.child("users").child(currentUser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // These ten children must all be present. A missing one yields a null getValue(),
                // and the toString() call throws before any field is filled.
                String usernametxt = dataSnapshot.child("username").getValue().toString();
                String mobiletxt = dataSnapshot.child("mobile").getValue().toString();
                String orgnametxt = dataSnapshot.child("orgname").getValue().toString();
                String licensetxt = dataSnapshot.child("license").getValue().toString();
                String bdaytxt = dataSnapshot.child("birthdate").getValue().toString();
                String addresstxt = dataSnapshot.child("streetname").getValue().toString();
                String regiontxt = dataSnapshot.child("region").getValue().toString();
                String provincetxt = dataSnapshot.child("province").getValue().toString();
                String citytxt = dataSnapshot.child("city").getValue().toString();
                String barangaytxt = dataSnapshot.child("barangay").getValue().toString();
                ((EditText) findViewById(R.id.mobileAccountAmbulanceField)).setText(mobiletxt);
                ((EditText) findViewById(R.id.usernameAccountAmbulanceField)).setText(usernametxt);
                ((EditText) findViewById(R.id.orgnameAccountAmbulanceField)).setText(orgnametxt);
                ((EditText) findViewById(R.id.licenseAccountAmbulanceField)).setText(licensetxt);
                ((EditText) findViewById(R.id.bdayAccountAmbulanceField)).setText(bdaytxt);
                ((EditText) findViewById(R.id.addressAccountAmbulanceField)).setText(addresstxt);
                ((EditText) findViewById(R.id.regionAccountAmbulanceField)).setText(regiontxt);
                ((EditText) findViewById(R.id.provinceAccountAmbulanceField)).setText(provincetxt);
                ((EditText) findViewById(R.id.cityAccountAmbulanceField)).setText(citytxt);
                ((EditText) findViewById(R.id.barangayAccountAmbulanceField)).setText(barangaytxt);

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching needs the listener instance returned in onCreate. The path is rebuilt from the
        // same uid.
        mDatabase.child("users").child(currentUser.getUid()).removeEventListener(listener);
    }

    /**
     * Reads the ten fields in the same order that onDataChange fills them. The View argument is
     * not used.
     */
    public void saveAmbulance(View view) {
        String mobiletxt = ((EditText) findViewById(R.id.mobileAccountAmbulanceField)).getText().toString();
        String usernametxt = ((EditText) findViewById(R.id.usernameAccountAmbulanceField)).getText().toString();
        String orgnametxt = ((EditText) findViewById(R.id.orgnameAccountAmbulanceField)).getText().toString();
        String licensetxt = ((EditText) findViewById(R.id.licenseAccountAmbulanceField)).getText().toString();
        String bdaytxt = ((EditText) findViewById(R.id.bdayAccountAmbulanceField)).getText().toString();
        String addresstxt = ((EditText) findViewById(R.id.addressAccountAmbulanceField)).getText().toString();
        String regiontxt = ((EditText) findViewById(R.id.regionAccountAmbulanceField)).getText().toString();
        String provincetxt = ((EditText) findViewById(R.id.provinceAccountAmbulanceField)).getText().toString();
        String citytxt = ((EditText) findViewById(R.id.cityAccountAmbulanceField)).getText().toString();
        String barangaytxt = ((EditText) findViewById(R.id.barangayAccountAmbulanceField)).getText().toString();

        // A field counts as filled when its length is above zero, so whitespace passes. For
        // example, an empty license field shows the dialog and writes nothing.
        if ((mobiletxt.length() == 0)||(usernametxt.length() == 0)||
                (bdaytxt.length() == 0)||
                (addresstxt.length() == 0)||(regiontxt.length() == 0)||
                (provincetxt.length() == 0)||(citytxt.length() == 0)||
                (orgnametxt.length() == 0)||(licensetxt.length() == 0)||
                (barangaytxt.length() == 0)){
            // Retry has a null listener, so tapping it only closes the dialog, and the form keeps
            // its text.
            new AlertDialog.Builder(this).setMessage("Register Failed. Incomplete info.")
                    .setNegativeButton("Retry", null)
                    .create()
                    .show();
        }
        else{
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            database = FirebaseDatabase.getInstance();
            mDatabase = database.getReference();
            // These are ten independent writes rather than one update. They complete
            // asynchronously and one by one, and each triggers the listener above before this
            // screen finishes.
            mDatabase.child("users").child(currentUser.getUid()).child("mobile").setValue(mobiletxt);
            mDatabase.child("users").child(currentUser.getUid()).child("username").setValue(usernametxt);
            mDatabase.child("users").child(currentUser.getUid()).child("orgname").setValue(orgnametxt);
            mDatabase.child("users").child(currentUser.getUid()).child("license").setValue(licensetxt);
            // The bday field is stored under "birthdate" and the address field under "streetname",
            // matching the keys read in onDataChange.
            mDatabase.child("users").child(currentUser.getUid()).child("birthdate").setValue(bdaytxt);
            mDatabase.child("users").child(currentUser.getUid()).child("streetname").setValue(addresstxt);
            mDatabase.child("users").child(currentUser.getUid()).child("region").setValue(regiontxt);
            mDatabase.child("users").child(currentUser.getUid()).child("province").setValue(provincetxt);
            mDatabase.child("users").child(currentUser.getUid()).child("city").setValue(citytxt);
            mDatabase.child("users").child(currentUser.getUid()).child("barangay").setValue(barangaytxt);

            // Continues to the ambulance home screen by action string. finish removes the form so
            // that Back there does not return here.
            Intent back = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance");

            startActivity(back);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent back = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.HomeScreenAmbulance");
        startActivity(back);
        finish();
    }

}
