package com.ixlevik.activity;

import android.os.Bundle;
import android.view.View;

import app.activity.BaseActivity;

import com.ixlevik.R;

/**
 * The class is an activity that displays the 'send another?' message.</br>
 */
public class SendAnotherActivity extends BaseActivity
{
    /**
     * Back reports RESULT_CANCELED, the same as OK, so the caller sees RESULT_OK only from the
     * Send another button.
     */
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pes_send_another);

        // Handle the Click event for Send another button.
        View sendAnother = findViewById(R.id.send_another);
        sendAnother.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // RESULT_OK here is what the caller uses to start another send.
                SendAnotherActivity.this.setResult(RESULT_OK);
                SendAnotherActivity.this.finish();
            }
        });
        // Handle the Click event for OK button.
        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SendAnotherActivity.this.setResult(RESULT_CANCELED);
                SendAnotherActivity.this.finish();
            }
        });
    }
}
