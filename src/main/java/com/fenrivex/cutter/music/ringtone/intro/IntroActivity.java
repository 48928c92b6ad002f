/*
 * Shows the intro layout. Its start button opens MainActivity and finishes this activity, so Back
 * from MainActivity does not return to the intro.
 */
package com.fenrivex.cutter.music.ringtone.intro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;

/**
 * Shown on the first launch only; its start button leads on to MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.start).setOnClickListener(view -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }
}
