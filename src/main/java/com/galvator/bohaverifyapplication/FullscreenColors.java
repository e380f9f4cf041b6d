package com.galvator.bohaverifyapplication;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Fills the screen with one colour and closes when tapped.
 */
public class FullscreenColors extends AppCompatActivity {

    private View blankView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_colors);

        blankView = findViewById(R.id.blankView);

        // Get the color extra from the intent and set it as the background color of the view
        int colorValue = getIntent().getIntExtra("color", Color.WHITE);
        blankView.setBackgroundColor(colorValue);

        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
