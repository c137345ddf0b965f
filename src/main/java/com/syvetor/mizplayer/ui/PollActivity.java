package com.syvetor.mizplayer.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.syvetor.mizplayer.R;

import butterknife.ButterKnife;

/**
 * Poll of the favourite kinds and languages. Nothing in the app sends the answers anywhere, so
 * submit only closes the screen.
 */
public class PollActivity extends AppCompatActivity {

    Button submit;
    CheckBox moviesOption, tvOption, musicOption, sportOption, cartoonOption, docOption;
    CheckBox langEnglish, langArabic, langTurkish, langIndian, langKorean, langOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        // bind must follow setContentView so that the views exist when they are looked up.
        ButterKnife.bind(this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes the screen; the checked options are never read anywhere in this
                // class.
                finish();
            }
        });
    }
}
