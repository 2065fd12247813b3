/*
 * First-aider sign-up screen. It reads thirteen form fields, shows an "Incomplete info" dialog if
 * any is blank, and otherwise saves the account. Saving stores account type 2 in the shared "ETL
 * Pref" preferences and writes each field as a separate child of users/<uid> for the current
 * Firebase user. It then opens the rescuer main screen. Back goes to the account picker.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid;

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

public class RegisterScreenFirstAid extends AppCompatActivity {
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    private FirebaseUser currentUser;
    /**
     * Assigned in onCreate and read only when registering. It shares the "accountType" key with
     * the ambulance sign-up screen.
     */
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen_first_aid);

        sharedPreferences = getSharedPreferences("ETL Pref", Context.MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        // The action string must resolve through the manifest. finish() keeps this form off the
        // back stack.
        Intent goAccountPickerScreen = new Intent("ph.edu.ellerel.agila.extendthelife.controller.general.AccountPickerScreen");
        startActivity(goAccountPickerScreen);
        finish();

    }

    /**
     * The View argument is the tapped button and is not used.
     */
    public void registerFirstAidClick(View view) {
        //calls all firstaid firebase fields here
        String userlvlid = "2";
        String mobile = ((EditText) findViewById(R.id.mobileFirstAidField)).getText().toString().trim();
        String username = ((EditText) findViewById(R.id.usernameFirstAidField)).getText().toString().trim();
        String fname = ((EditText) findViewById(R.id.firstnameFirstAidField)).getText().toString().trim();
        String lname = ((EditText) findViewById(R.id.lastnameFirstAidField)).getText().toString().trim();
        String mname = ((EditText) findViewById(R.id.middlenameFirstAidField)).getText().toString().trim();
        String orgname = ((EditText) findViewById(R.id.organizationFirstAidField)).getText().toString().trim();
        String license = ((EditText) findViewById(R.id.licenseFirstAidField)).getText().toString().trim();
        String birthdate = ((EditText) findViewById(R.id.bdayFirstAidField)).getText().toString().trim();
        String streetname = ((EditText) findViewById(R.id.streetFirstAidField)).getText().toString().trim();
        String region = ((EditText) findViewById(R.id.regionFirstAidField)).getText().toString().trim();
        String province = ((EditText) findViewById(R.id.provinceFirstAidField)).getText().toString().trim();
        String city = ((EditText) findViewById(R.id.cityFirstAidField)).getText().toString().trim();
        // Trimming means spaces alone count as empty, so a middle name of " " fails the check.
        String barangay = ((EditText) findViewById(R.id.barangayFirstAidField)).getText().toString().trim();

        //Check null firstaid
        if (mobile.length() == 0 || username.length() == 0 || fname.length() == 0 || lname.length() == 0 ||
                mname.length() == 0 || birthdate.length() == 0 || orgname.length() == 0 || license.length() == 0 ||
                streetname.length() == 0 || region.length() == 0 || province.length() == 0 || city.length() == 0 ||
                barangay.length() == 0) {
            // Unlike the ambulance form, the first, middle and last names are also required here,
            // so all thirteen fields must be non-empty. Otherwise nothing is saved.
            nullValues();


        } else {
            //kapag hindi null, dito nagstastart ang saving

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The account type is saved to preferences before the database writes start, and
            // apply() gives no failure signal.
            editor.putInt("accountType", 2);
            editor.apply();

            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            database = FirebaseDatabase.getInstance();
            mDatabase = FirebaseDatabase.getInstance().getReference();
            // Fifteen independent setValue calls each set one child of users/<uid>, and children
            // not named here are kept. The uid itself is also written as "userid".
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


            // The main screen opens without waiting for the writes to complete. This activity is
            // not finished, so it remains beneath.
            Intent firstaidActivity = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer");
            startActivity(firstaidActivity);
        }

    }

    //ishoshow pag may null dito for firstaid
    private void nullValues() {
        // A null listener on Retry makes the button just dismiss the dialog, leaving the typed
        // values in place.
        new AlertDialog.Builder(this)
                .setMessage("Register Failed. Incomplete info.")
                .setNegativeButton("Retry",null)
                .create()
                .show();
    }


}
