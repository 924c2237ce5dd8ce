package me.welretor.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A screen without the main screen's bottom bar; the action bar's up button goes back.
 */
public class BaseLiteActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
