package app.player.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that show the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
