/*
 * Lets the signed-in user view and edit their profile stored under users/<uid> in Firebase
 * Realtime Database. onCreate attaches a value listener that copies eleven child values into
 * matching EditText fields, and onDestroy detaches that same listener from the same path.
 * saveNormal reads the fields back and, if none is empty, writes each one to its own child key,
 * then opens HomeScreen and finishes; otherwise it shows a retry dialog. Back also reopens
 * HomeScreen, because HomeScreen finishes itself before opening this screen.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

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

public class AccountScreenNormal extends AppCompatActivity {

    /**
     * Root database reference; onCreate and saveNormal both build the users/<uid> path from it,
     * and onDestroy must use the same path to detach the listener.
     */
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    /**
     * Signed-in user read in onCreate; its uid selects the profile node that is read here and
     * written in saveNormal.
     */
    private FirebaseUser currentUser;
    /**
     * Kept so that onDestroy can detach exactly the listener registered in onCreate.
     */
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_screen_normal);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        database = FirebaseDatabase.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The listener stays attached while the screen is open. It fills the fields once with the
        // stored profile and again on every later change to the node, replacing what is on screen.
        listener = mDatabase.child("users").child(currentUser.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each value is read by key and turned into text. The keys must match the ones
                // saveNormal and RegisterScreen write; for example "streetname" fills the address
                // field. Views are looked up again on every update, so each setText below
                // overwrites anything typed but not yet saved.
                String username = dataSnapshot.child("username").getValue().toString();
                String mobile = dataSnapshot.child("mobile").getValue().toString();

                String fname = dataSnapshot.child("fname").getValue().toString();
                String lname = dataSnapshot.child("lname").getValue().toString();
                String mname = dataSnapshot.child("mname").getValue().toString();
                String birthdate = dataSnapshot.child("birthdate").getValue().toString();

                String streetname = dataSnapshot.child("streetname").getValue().toString();
                String region = dataSnapshot.child("region").getValue().toString();
                String province = dataSnapshot.child("province").getValue().toString();
                String city = dataSnapshot.child("city").getValue().toString();
                String barangay = dataSnapshot.child("barangay").getValue().toString();

                ((EditText) findViewById(R.id.mobileAccountNormalField)).setText(mobile);
                ((EditText) findViewById(R.id.usernameAccountNormalField)).setText(username);

                ((EditText) findViewById(R.id.fnameAccountNormalField)).setText(fname);
                ((EditText) findViewById(R.id.lnameAccountNormalField)).setText(lname);
                ((EditText) findViewById(R.id.mnameAccountNormalField)).setText(mname);
                ((EditText) findViewById(R.id.bdayAccountNormalField)).setText(birthdate);

                ((EditText) findViewById(R.id.addressAccountNormalField)).setText(streetname);
                ((EditText) findViewById(R.id.regionAccountNormalField)).setText(region);
                ((EditText) findViewById(R.id.provinceAccountNormalField)).setText(province);
                ((EditText) findViewById(R.id.cityAccountNormalField)).setText(city);
                ((EditText) findViewById(R.id.barangayAccountNormalField)).setText(barangay);
            }


            // Read failures are ignored, so the fields keep their layout defaults or their last
            // loaded values.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the listener stays registered after the screen is gone and would
        // still run its findViewById calls on every change to the node.
        mDatabase.child("users").child(currentUser.getUid()).removeEventListener(listener);
    }

    /**
     * Reads all eleven fields exactly as typed; the clicked view is not used. Unlike
     * RegisterScreen, nothing is trimmed, so a field holding only spaces counts as filled.
     */
    public void saveNormal(View view) {

        String mobile = ((EditText) findViewById(R.id.mobileAccountNormalField)).getText().toString();
        String username = ((EditText) findViewById(R.id.usernameAccountNormalField)).getText().toString();

        String fname = ((EditText) findViewById(R.id.fnameAccountNormalField)).getText().toString();
        String lname = ((EditText) findViewById(R.id.lnameAccountNormalField)).getText().toString();
        String mname = ((EditText) findViewById(R.id.mnameAccountNormalField)).getText().toString();
        String bday = ((EditText) findViewById(R.id.bdayAccountNormalField)).getText().toString();

        // The address field is stored under the "streetname" key and bday under "birthdate", the
        // same mapping the listener uses when loading.
        String address = ((EditText) findViewById(R.id.addressAccountNormalField)).getText().toString();
        String region = ((EditText) findViewById(R.id.regionAccountNormalField)).getText().toString();
        String province = ((EditText) findViewById(R.id.provinceAccountNormalField)).getText().toString();
        String city = ((EditText) findViewById(R.id.cityAccountNormalField)).getText().toString();
        String barangay = ((EditText) findViewById(R.id.barangayAccountNormalField)).getText().toString();

        // Every field must be non-empty; a single blank field sends control to the dialog branch,
        // and nothing is written.
        if (mobile.length() != 0 && username.length() != 0 && fname.length() != 0 && lname.length() != 0
                && mname.length() != 0 && bday.length() != 0 && address.length() != 0 && region.length() != 0
                && province.length() != 0 && city.length() != 0 && barangay.length() != 0) {

            // The user and references are fetched again here rather than reused from onCreate; the
            // uid gives the same node the listener reads.
            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            database = FirebaseDatabase.getInstance();
            mDatabase = FirebaseDatabase.getInstance().getReference();

            // Each field is a separate setValue on its own child, so the writes land one by one
            // and other children of the node, such as userlvlid, stay untouched; the
            // still-attached listener can fire after each change.
            mDatabase.child("users").child(currentUser.getUid()).child("mobile").setValue(mobile);
            mDatabase.child("users").child(currentUser.getUid()).child("username").setValue(username);

            mDatabase.child("users").child(currentUser.getUid()).child("fname").setValue(fname);
            mDatabase.child("users").child(currentUser.getUid()).child("mname").setValue(mname);
            mDatabase.child("users").child(currentUser.getUid()).child("lname").setValue(lname);
            mDatabase.child("users").child(currentUser.getUid()).child("birthdate").setValue(bday);

            mDatabase.child("users").child(currentUser.getUid()).child("streetname").setValue(address);
            mDatabase.child("users").child(currentUser.getUid()).child("region").setValue(region);
            mDatabase.child("users").child(currentUser.getUid()).child("province").setValue(province);
            mDatabase.child("users").child(currentUser.getUid()).child("city").setValue(city);
            mDatabase.child("users").child(currentUser.getUid()).child("barangay").setValue(barangay);

            // The next screen is chosen by action string, not by class; finishing removes this
            // screen from the back stack.
            Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen");
            startActivity(intent);
            finish();
        } else {
            // The Retry button has no listener, so it only closes the dialog and leaves the typed
            // values in place.
            new AlertDialog.Builder(this)
                    .setMessage("Register Failed. Incomplete info.")
                    .setNegativeButton("Retry", null)
                    .create()
                    .show();
        }

    }

    /**
     * Only defers to the base class; this screen starts nothing for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back reopens HomeScreen and finishes this screen instead of popping the stack, the same
        // as the save path.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen");
        startActivity(intent);
        finish();
    }
}
