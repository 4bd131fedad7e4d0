/*
 * Help menu with four buttons: three open the basics, game types and strategies pages, and the
 * fourth starts the game activity flagged for an AI match.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvorix.ginrummy.R;

public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        Intent helpIntent = null;
        final int id = v.getId();
        if (id == R.id.btnHelpBasics) {
            helpIntent = new Intent(this, HelpBasics.class);
        } else if (id == R.id.btnGameTypes) {
            helpIntent = new Intent(this, HelpGameTypes.class);
        } else if (id == R.id.btnHelpStrategies) {
            helpIntent = new Intent(this, HelpStrategies.class);
        } else if (id == R.id.btnAIMatch) {
            helpIntent = new Intent(this, GinRummyGameActivity.class);
            // Only this button adds the playAIMatch extra, set to true, for the game activity to
            // read.
            helpIntent.putExtra("playAIMatch", true);
        }
        // Clicks from views other than the four buttons leave the intent null and start nothing.
        if (helpIntent != null) {
            startActivity(helpIntent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        findViewById(R.id.btnHelpBasics).setOnClickListener(this);
        findViewById(R.id.btnGameTypes).setOnClickListener(this);
        findViewById(R.id.btnHelpStrategies).setOnClickListener(this);
        findViewById(R.id.btnAIMatch).setOnClickListener(this);
    }
}
