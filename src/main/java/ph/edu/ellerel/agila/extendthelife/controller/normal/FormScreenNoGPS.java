/*
 * Builds an emergency report from a typed location, a type picked in a spinner, a situation, a
 * casualty count and a time, then sends it by SMS and records it in the database. onCreate reads
 * the mobile number from the launching Intent, pre-fills the time field with the current HH:mm and
 * fixes the date as MM-dd-yyyy. onItemSelected keeps type in step with the spinner. sendForm reads
 * the fields, sends two text messages, writes a reportList entry whose Done status HomeScreen
 * later watches, and then opens HomeScreen, using the Intent, date and type that onCreate and
 * onItemSelected set earlier.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ph.edu.ellerel.agila.extendthelife.R;

public class FormScreenNoGPS extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    private FirebaseUser currentUser;
    /**
     * Target number for the SMS, taken from the "mobile" extra; sendForm drops its first two
     * characters.
     */
    String mobile;
    String fullname;
    /**
     * The report date is captured once in onCreate, so a form left open past midnight still
     * records the earlier day.
     */
    String dateString;
    /**
     * Holds the spinner's current label, "Medical" or "Trauma"; only onItemSelected writes it.
     */
    String type;
    String time;
    /**
     * The launching Intent, kept so sendForm can read the "ID" and "FA_ID" extras at send time.
     */
    Intent i;
    Calendar calendar;
    SimpleDateFormat simpleDateFormat;
    Spinner spinner;
    Button Send;
    EditText locationField, typeField, situationField, numberField, timeField;
    String FA_id;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_screen_no_gps);
        i = getIntent();
        mobile = i.getStringExtra("mobile");
        fullname = i.getStringExtra("fullname");
        //CALENDER instance
        calendar = Calendar.getInstance();
        // HH:mm uses the 24-hour clock, e.g. 14:05 rather than 2:05 PM.
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        //PUT TIME HERE.
        time = simpleDateFormat.format(calendar.getTime());
        //DATE HERE
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        dateString = sdf.format(date);

        locationField = (EditText) findViewById(R.id.locationField);

        // Spinner element
        spinner = (Spinner) findViewById(R.id.spinner);

        // Spinner click listener
        spinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> choices = new ArrayList<String>();
        // List order sets the positions, so position 0 is "Medical"; the spinner normally reports
        // this first item as selected once the adapter is set, which gives type a value before the
        // user chooses.
        choices.add("Medical");
        choices.add("Trauma");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        typeField = (EditText) findViewById(R.id.typeField);
        situationField = (EditText) findViewById(R.id.situationField);
        numberField = (EditText) findViewById(R.id.numberField);

        timeField = (EditText) findViewById(R.id.timeField);
        // The pre-filled time is only a default; sendForm reads the field again, so any time the
        // user edits is what gets sent and stored.
        timeField.setText(time);

    }
    @Override
    public void onBackPressed() {
        // Back leads to the MainScreen action and finishes this screen rather than returning to
        // the previous one.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.MainScreen");
        startActivity(intent);
        finish();
    }

    public void sendForm(View view) {
          // Extras are read at send time; the clicked view is not used.
          id = i.getStringExtra("ID");
          FA_id = i.getStringExtra("FA_ID");
          String location = locationField.getText().toString();
          String situation = situationField.getText().toString();
          String number = numberField.getText().toString();
          String time = timeField.getText().toString();
          // The first message holds the report in labelled sections and the second carries the
          // sender id from the "ID" extra; a null extra or type is concatenated as the text
          // "null".
          String my_messages = "ETL REPORT:\n" + "[Current Location] \n" + location + "\n" + "[Type]\n" + type + "\n" + "[Situation]\n" + situation + "\n" + "[Number of Casualities]\n" + number + "\n" + "[Time]\n" + time;
          String my_messages2 = "This message was sent by \n userID:"+ id;


          try {

              SmsManager smsManager = SmsManager.getDefault();
              // The number is rewritten to international form: a stored "09" followed by nine
              // digits loses its first two characters and gains "+639", giving "+639" plus those
              // nine digits. If mobile is null this call throws, and the catch shows the failure
              // toast.
              smsManager.sendTextMessage("+639" + mobile.substring(2), null, my_messages, null, null);
              smsManager.sendTextMessage("+639" + mobile.substring(2), null, my_messages2, null, null);
              Toast.makeText(getApplicationContext(), "SMS sent to +639" + mobile.substring(2),
                      Toast.LENGTH_LONG).show();
          } catch (Exception e) {

              // Any exception from building the number or sending is caught here, and execution
              // then carries on to the database writes below.
              Toast.makeText(getApplicationContext(), "SMS faild, please try again.",
                      Toast.LENGTH_LONG).show();
              e.printStackTrace();
          }

          // The database entry is written whether or not the SMS went out; a signed-in user is
          // required, because their uid forms the entry key.
          currentUser = FirebaseAuth.getInstance().getCurrentUser();

          database = FirebaseDatabase.getInstance();
          mDatabase = FirebaseDatabase.getInstance().getReference();

          // The entry key is the uid, " + ", and the FA_ID extra; for example, uid "u1" and FA_ID
          // "f7" give "u1 + f7". Each field is a separate setValue under that key.
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("FA_ID").setValue(FA_id);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Bystander_ID").setValue(id);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Location").setValue(location);
          // Done starts as "Pending"; HomeScreen reacts when it changes to "rejected" or "Coming".
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Done").setValue("Pending");
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Type").setValue(type);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Situation").setValue(situation);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("number").setValue(number);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Time").setValue(time);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Date").setValue(dateString);
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Ambulance").setValue("None");
          mDatabase.child("reportList").child(currentUser.getUid() + " + "+ FA_id).child("Ambulance_Coming").setValue("Pending");
          // HomeScreen is opened by class here; finishing keeps this form out of the back stack.
          Intent intent = new Intent(FormScreenNoGPS.this, HomeScreen.class);
          startActivity(intent);
          finish();


    }

    /**
     * Records the label at the chosen position; the view and id arguments are not used.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        type = parent.getItemAtPosition(position).toString();
    }

    /**
     * With nothing selected, type keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
