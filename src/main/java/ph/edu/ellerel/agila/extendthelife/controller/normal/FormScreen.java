/*
 * Shows the activity_form_screen layout and, on back, opens the MainScreen action and finishes
 * itself instead of returning to the screen below.
 */
package ph.edu.ellerel.agila.extendthelife.controller.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ph.edu.ellerel.agila.extendthelife.R;

public class FormScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_screen);
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent("ph.edu.ellerel.agila.extendthelife.controller.normal.MainScreen");
        startActivity(intent);
        finish();
    }
}
