/*
 * Signs the user in with email and password, then reads users/<uid>/userlvlid once and opens the
 * matching screen by action name, falling back to AccountPickerScreen. Sign-in must succeed before
 * openScreenForLevel runs, since it takes the uid from the current Firebase user. This screen
 * finishes once a target opens.
 */
package ph.edu.ellerel.agila.extendthelife.controller.general;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;

/**
 * The app's start: signs the user in, then opens the screen for the account's level, or
 * AccountPickerScreen when the account has no profile yet.
 */
public class MethodScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_method_screen);

        // The report form sends SMS and the main screens read GPS, which a phone grants at run time.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    public void signInClick(View view) {
        // The email is trimmed but the password is kept as typed, so surrounding spaces in it
        // still count.
        String email = ((EditText) findViewById(R.id.emailField)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.passwordField)).getText().toString();

        // Blank fields are caught here and never reach Firebase; a password of only spaces is not
        // blank by this test.
        if (email.length() == 0 || password.length() == 0) {
            new AlertDialog.Builder(this)
                    .setMessage("Sign in Failed. Incomplete info.")
                    .setNegativeButton("Retry", null)
                    .create()
                    .show();
        } else {
            // The listener is bound to this activity, so the result is dropped if the activity
            // stops before sign-in completes.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                openScreenForLevel();
                            } else {
                                Toast.makeText(MethodScreen.this, "Sign in failed. Check your email and password.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    private void openScreenForLevel() {
        // Called only after a successful sign-in, so the current user is set.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Read once, so later profile changes do not reopen anything.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The same screens that the three register forms open.
                        Object userlvlid = dataSnapshot.child("userlvlid").getValue();
                        // This is the default when userlvlid is missing or is not one of the
                        // strings "1" to "3". A value stored as the number 2 is not equal to "2",
                        // so it also lands here.
                        String screen = "ph.edu.ellerel.agila.extendthelife.controller.general.AccountPickerScreen";
                        if ("1".equals(userlvlid)) {
                            screen = "ph.edu.ellerel.agila.extendthelife.controller.normal.HomeScreen";
                        } else if ("2".equals(userlvlid)) {
                            screen = "ph.edu.ellerel.agila.extendthelife.controller.rescuer.MainScreenRescuer";
                        } else if ("3".equals(userlvlid)) {
                            screen = "ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.MainScreenAmbulance";
                        }
                        startActivity(new Intent(screen));
                        // Closing sign-in keeps back from returning to the form after routing.
                        finish();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
