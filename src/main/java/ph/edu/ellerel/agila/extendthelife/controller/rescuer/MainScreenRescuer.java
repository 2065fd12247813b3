/*
 * Publishes the first aider's place. When opened with a Bystander_id, it reads
 * reportList/<Bystander_id> + <uid> once and shows it. Accept and Reject both write the report's
 * Done field and move to HomeScreenFirstAid, forwarding the bystander id only on accept. Without
 * the extra, report stays null and both buttons only show a toast.
 */
package ph.edu.ellerel.agila.extendthelife.controller.rescuer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ph.edu.ellerel.agila.extendthelife.R;
import ph.edu.ellerel.agila.extendthelife.controller.Places;
import ph.edu.ellerel.agila.extendthelife.controller.normal.Verify_done;

/**
 * The first aider's board. It publishes the first aider's place, where bystanders look for the
 * nearest one, and shows the report named by the "Bystander_id" extra to accept or reject.
 */
public class MainScreenRescuer extends AppCompatActivity {

    String uid;
    String Bystander_id;
    private DatabaseReference report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen_rescuer);

        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The returned place is unused here; only the write matters.
        Places.publish(this, "first-aider", uid);

        Bystander_id = getIntent().getStringExtra("Bystander_id");
        if (Bystander_id != null) {
            // The key joins the two uids with " + ". For example, bystander b1 and first aider fa1
            // give "b1 + fa1", the same key the report form writes.
            report = FirebaseDatabase.getInstance().getReference().child("reportList").child(Bystander_id + " + " + uid);
            // Read once: a rejected report is deleted by the bystander's HomeScreen.
            report.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Verify_done.showReport(MainScreenRescuer.this, dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public void acceptClick(View view) {
        answer("Coming");
    }

    public void rejectClick(View view) {
        answer("rejected");
    }

    /**
     * Sets the report's Done, which the bystander's HomeScreen waits for. An accepted report stays
     * the case that HomeScreenFirstAid's Request help asks an ambulance for.
     */
    private void answer(String done) {
        if (report == null) {
            Toast.makeText(this, "No report to answer.", Toast.LENGTH_LONG).show();
        } else {
            // The write is issued before leaving, so the bystander's listener sees "Coming" or
            // "rejected" even though this screen finishes.
            report.child("Done").setValue(done);
            Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.HomeScreenFirstAid");
            // A rejected case is not carried on, so HomeScreenFirstAid opens with no case to
            // request help for.
            if (done.equals("Coming")) {
                intent.putExtra("Bystander_id", Bystander_id);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back drops the case, since no Bystander_id extra is passed.
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.HomeScreenFirstAid");
        startActivity(intent);
        finish();
    }
}
