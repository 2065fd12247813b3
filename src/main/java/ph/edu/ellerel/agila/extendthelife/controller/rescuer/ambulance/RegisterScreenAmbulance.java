/*
 * Ambulance sign-up screen: it reads the form, shows an "Incomplete info" dialog if any required
 * field is blank, and otherwise saves the account. Saving stores account type 3 in the "ETL Pref"
 * preferences and writes every field as its own child of users/<uid> for the signed-in Firebase
 * user. It then opens the ambulance main screen. Back leaves for the account picker instead of the
 * previous screen.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import ph.edu.ellerel.agila.extendthelife.R;

public class RegisterScreenAmbulance extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    private FirebaseUser currentUser;
    /**
     * Opened in onCreate, which runs before any click, so registerAmbulanceClick can use it. The
     * first-aid sign-up screen uses the same "ETL Pref" file and "accountType" key, so whichever
     * registration runs last sets the stored type.
     */
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen_ambulance);

        sharedPreferences = getSharedPreferences("ETL Pref", Context.MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        // The target is named by an action string that the manifest must map to an activity.
        // finish() removes this screen so it is not left under the picker.
        Intent goAccountPickerScreen = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AccountPickerScreen");
        startActivity(goAccountPickerScreen);
        finish();
    }

    /**
     * The View argument is the tapped button and is not read.
     */
    public void registerAmbulanceClick(View view) {

        //calls all ambulance firebase fields here
        String mobile = ((EditText) findViewById(R.id.mobileAmbulanceField)).getText().toString().trim();
        // The level is stored as the string "3", matching the int 3 put in preferences below; the
        // first-aid screen uses 2.
        String userlvlid = "3";
        String username = ((EditText) findViewById(R.id.usernameAmbulanceField)).getText().toString().trim();
        // Ambulance accounts have no personal names, but these blanks are still written so the
        // user node gets the same keys as a first-aider's.
        String fname = "";
        String lname = "";
        String mname = "";
        String orgname = ((EditText) findViewById(R.id.organizationAmbulanceField)).getText().toString().trim();
        String license = ((EditText) findViewById(R.id.licenseAmbulanceField)).getText().toString().trim();
        String birthdate = ((EditText) findViewById(R.id.bdayAmbulanceField)).getText().toString().trim();
        String streetname = ((EditText) findViewById(R.id.streetAmbulanceField)).getText().toString().trim();
        String region = ((EditText) findViewById(R.id.regionAmbulanceField)).getText().toString().trim();
        String province = ((EditText) findViewById(R.id.provinceAmbulanceField)).getText().toString().trim();
        String city = ((EditText) findViewById(R.id.cityAmbulanceField)).getText().toString().trim();
        // Every value is trimmed, so a field holding only spaces counts as empty in the check
        // below.
        String barangay = ((EditText) findViewById(R.id.barangayAmbulanceField)).getText().toString().trim();

        //Check null ambulance
        if (mobile.length() == 0 || username.length() == 0 ||
                birthdate.length() == 0 || orgname.length() == 0 || license.length() == 0 ||
                streetname.length() == 0 || region.length() == 0 ||
                province.length() == 0 || city.length() == 0 || barangay.length() == 0) {
            // This runs when any of the ten typed fields is empty, for example a mobile field of "
            // ". Nothing is saved and the form stays as typed.
            nullValues();


        } else {
            //kapag hindi null, dito nagstastart ang saving

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply() saves in the background and does not report failure.
            editor.putInt("accountType", 3);
            editor.apply();

            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            database = FirebaseDatabase.getInstance();
            mDatabase = FirebaseDatabase.getInstance().getReference();
            // Each setValue is a separate write to one child under users/<uid>, fifteen in all.
            // Other children already under that node are left as they are. The uid is also stored
            // as the value of "userid".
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


            // This starts without waiting for the writes above to finish. This screen is not
            // finished, so it stays under the main screen on the back stack.
            Intent ambulanceActivity = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance");
            startActivity(ambulanceActivity);
        }

    }

    //ishoshow pag may null dito for ambulance
    private void nullValues() {
        // The Retry button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("Register Failed. Incomplete info.")
                .setNegativeButton("Retry",null)
                .create()
                .show();
    }



}
