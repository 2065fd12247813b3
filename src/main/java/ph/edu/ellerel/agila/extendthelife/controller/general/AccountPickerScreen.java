/*
 * Each button opens one of three register screens by action name and closes the picker.
 */
package ph.edu.ellerel.agila.extendthelife.controller.general;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ph.edu.ellerel.agila.extendthelife.R;

/**
 * Lets a signed-in user with no profile pick the kind of account to register.
 */
public class AccountPickerScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_picker_screen);
    }

    public void pickBystanderClick(View view) {
        open("ph.edu.ellerel.agila.extendthelife.controller.normal.RegisterScreen");
    }

    public void pickFirstAidClick(View view) {
        open("ph.edu.ellerel.agila.extendthelife.controller.rescuer.firstaid.RegisterScreenFirstAid");
    }

    public void pickAmbulanceClick(View view) {
        open("ph.edu.ellerel.agila.extendthelife.controller.rescuer.ambulance.RegisterScreenAmbulance");
    }

    private void open(String screen) {
        // Intent(String) sets only an action, so each string must match the action a register
        // screen declares or nothing resolves.
        startActivity(new Intent(screen));
        // Finishing removes the picker from the back stack, so back from a register form does not
        // return here.
        finish();
    }
}
