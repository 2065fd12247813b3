/*
 * Shows the static about layout; the activity holds no state and reacts only to its creation.
 */
package ph.edu.ellerel.agila.extendthelife.controller.general;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ph.edu.ellerel.agila.extendthelife.R;

/**
 * Says what the app does.
 */
public class AboutScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_screen);
    }
}
