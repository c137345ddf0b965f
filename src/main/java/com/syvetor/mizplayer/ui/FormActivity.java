/*
 * Shows the activity_form layout and adds no behavior of its own.
 */
package com.syvetor.mizplayer.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvetor.mizplayer.R;

public class FormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
    }
}
