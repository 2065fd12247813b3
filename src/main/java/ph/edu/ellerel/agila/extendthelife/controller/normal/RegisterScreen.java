/*
 * Creates the signed-in user's profile under users/<uid>. registerNormalClick trims eleven text
 * fields and, only if all are non-empty, writes them along with the uid, a fixed userlvlid of "1"
 * and empty orgname and license, then opens HomeScreen and finishes. If any field is blank,
 * nullValues shows a retry dialog and nothing is written. Back returns to the AccountPickerScreen
 * action. The keys written here are the ones AccountScreenNormal later reads and updates.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ph.edu.ellerel.agila.extendthelife.R;

public class RegisterScreen extends AppCompatActivity {

    /**
     * These three are set only inside registerNormalClick, just before the writes.
     */
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    private FirebaseUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen);

    }

    @Override
    public void onBackPressed() {
        // Back opens the AccountPickerScreen action and finishes, instead of popping the stack.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AccountPickerScreen");
        startActivity(intent);
        finish();
    }

    public void registerNormalClick(View view) {

        // The level is stored as the string "1", not as a number.
        String userlvlid = "1";
        // Inputs are trimmed, so a field of only spaces becomes "" and fails the check below.
        String mobile = ((EditText) findViewById(R.id.mobileNormalField)).getText().toString().trim();
        String username = ((EditText) findViewById(R.id.usernameNormalField)).getText().toString().trim();

        String fname = ((EditText) findViewById(R.id.firstnameNormalField)).getText().toString().trim();
        String lname = ((EditText) findViewById(R.id.lastnameNormalField)).getText().toString().trim();
        String mname = ((EditText) findViewById(R.id.middlenameNormalField)).getText().toString().trim();
        // orgname and license are not asked for on this screen; they are written as empty strings
        // so the node still has those keys.
        String orgname = "";
        String license = "";
        String birthdate = ((EditText) findViewById(R.id.bdayNormalField)).getText().toString().trim();

        String streetname = ((EditText) findViewById(R.id.streetNormalField)).getText().toString().trim();
        String region = ((EditText) findViewById(R.id.regionNormalField)).getText().toString().trim();
        String province = ((EditText) findViewById(R.id.provinceNormalField)).getText().toString().trim();
        String city = ((EditText) findViewById(R.id.cityNormalField)).getText().toString().trim();
        String barangay = ((EditText) findViewById(R.id.barangayNormalField)).getText().toString().trim();

        // Any blank field diverts to nullValues, and no write happens.
        if (mobile.length() != 0 && username.length() != 0 && fname.length() != 0 && lname.length() != 0
                && mname.length() != 0 && birthdate.length() != 0 && streetname.length() != 0 && region.length() != 0
                && province.length() != 0 && city.length() != 0 && barangay.length() != 0) {

            // A signed-in user is required; their uid serves as both the node key and the stored
            // userid.
            currentUser = FirebaseAuth.getInstance().getCurrentUser();

            database = FirebaseDatabase.getInstance();
            mDatabase = FirebaseDatabase.getInstance().getReference();

            // Each key is a separate setValue, so children already under the node that are not
            // listed here remain.
            mDatabase.child("users").child(currentUser.getUid()).child("userid").setValue(currentUser.getUid());
            mDatabase.child("users").child(currentUser.getUid()).child("mobile").setValue(mobile);
            mDatabase.child("users").child(currentUser.getUid()).child("userlvlid").setValue(userlvlid);
            mDatabase.child("users").child(currentUser.getUid()).child("username").setValue(username);

            mDatabase.child("users").child(currentUser.getUid()).child("fname").setValue(fname);
            mDatabase.child("users").child(currentUser.getUid()).child("mname").setValue(mname);
            mDatabase.child("users").child(currentUser.getUid()).child("lname").setValue(lname);

            mDatabase.child("users").child(currentUser.getUid()).child("orgname").setValue(orgname);
            mDatabase.child("users").child(currentUser.getUid()).child("license").setValue(license);

            mDatabase.child("users").child(currentUser.getUid()).child("birthdate").setValue(birthdate);

            mDatabase.child("users").child(currentUser.getUid()).child("streetname").setValue(streetname);
            mDatabase.child("users").child(currentUser.getUid()).child("region").setValue(region);
            mDatabase.child("users").child(currentUser.getUid()).child("province").setValue(province);
            mDatabase.child("users").child(currentUser.getUid()).child("city").setValue(city);
            mDatabase.child("users").child(currentUser.getUid()).child("barangay").setValue(barangay);

            // HomeScreen is opened by action string; finishing drops this screen from the back
            // stack.
            Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen");
            startActivity(intent);
            finish();
        } else {
            nullValues();
        }
    }

    /**
     * The Retry button has a null listener, so it only dismisses the dialog and keeps the field
     * contents.
     */
    private void nullValues(){
        new AlertDialog.Builder(this)
                .setMessage("Register Failed. Incomplete info.")
                .setNegativeButton("Retry", null)
                .create()
                .show();
    }

}
