package com.hk1949.anycare.base;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.anycare.R;

/**
 * Base of the screens the app only opens: their title and the extras they are given.
 */
public class PlainScreenActivity extends BaseActivity {
    private final String title;

    protected PlainScreenActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        setTitle(title);
        setLeftImageButtonListener(finishActivity);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Text, numbers and flags as they are; beans and lists by their fields.
                Object value = extras.get(key);
                text.append(key).append("：").append(value instanceof CharSequence || value instanceof Number
                        || value instanceof Boolean ? value : new Gson().toJson(value)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_extras)).setText(text);
    }
}
