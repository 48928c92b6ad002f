package com.fenrivex.cutter.music.ringtone.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Holds the transaction that FragmentNavigator stores before committing it.
 */
public class BaseActivity extends AppCompatActivity {
    public FragmentTransaction pendingTransaction;

    public FragmentNavigator getNavigator() {
        return new FragmentNavigator(this);
    }

    /** The toolbar's back arrow goes back as the Back key does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
