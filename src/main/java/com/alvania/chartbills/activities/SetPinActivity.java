package com.alvania.chartbills.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alvania.chartbills.R;

import com.alvania.chartbills.events.CheckSwitchEvent;
import com.alvania.chartbills.PrefManager;

import org.greenrobot.eventbus.EventBus;

public class SetPinActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;
    private EditText pinInp, confirmPinInp;
    PrefManager preferenceStore;

    private void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void setupViews() {
        preferenceStore = new PrefManager(getApplicationContext());
        toolbar = findViewById(R.id.pinToolbar);
        pinInp = findViewById(R.id.pinEditText);
        confirmPinInp = findViewById(R.id.confirmPinEditText);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

    }

    private void savePin() {
        if (pinInp.getText().toString().equals("") || confirmPinInp.getText().toString().equals("")) {
            showToast("Pin's are empty.");
        } else {

            if (pinInp.getText().toString().length() < 4) {
                showToast("Minimum pin length is 4.");
                return;
            } else if (!pinInp.getText().toString().equals(confirmPinInp.getText().toString())) {
                showToast("New pins does not match.");
                return;
            } else {
                EventBus.getDefault().post(new CheckSwitchEvent());
                preferenceStore.setString(PrefManager.PIN, pinInp.getText().toString());
                showToast("Pin set successfully.");
                finish();

            }

        }

    }

    @Override
    public void onBackPressed() {
        // finish
        finish();
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState The Bundle that contains the saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primaryDarkColor));
        setContentView(R.layout.activity_pin);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setupViews();
    }

    /**
     * Inflates the record menu with the delete item hidden.
     *
     * @param menu The options menu in which you place your items.
     * @return true for the menu to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    /**
     * Saves the pin when the done item is selected; the up arrow leaves without saving.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_done:
                savePin();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
}
