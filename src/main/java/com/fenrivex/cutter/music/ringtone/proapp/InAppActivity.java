/*
 * Stores the billing key from BillingManager and shows ProFragment as the whole content.
 */
package com.fenrivex.cutter.music.ringtone.proapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts ProFragment, which reads the billing key from publicKey.
 */
public class InAppActivity extends AppCompatActivity {
    public String publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicKey = new BillingManager(this).getPublicKey();
        // After re-creation the fragment manager restores ProFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ProFragment()).commit();
        }
    }
}
