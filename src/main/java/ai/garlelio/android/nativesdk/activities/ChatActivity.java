/*
 * Shows a chat screen. It reads a BotConfig passed in the launching intent under "BOT_CONFIG" and
 * sets up a toolbar with an up arrow and a title taken from that config. On first creation it
 * places a BTJSDKFragment built from the config into the chatFragment container. The up arrow
 * leads to the normal back behaviour, and the fragment and pointer-capture callbacks do nothing.
 */
package ai.garlelio.android.nativesdk.activities;

import ai.garlelio.android.nativesdk.R;
import ai.garlelio.android.nativesdk.fragments.BTJSDKFragment;
import ai.garlelio.android.nativesdk.model.BotConfig;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * This Activity class hosts the chat fragment on in the layout file, and provides Bot configurations
 * to the Fragment.
 *
 */

public class ChatActivity extends AppCompatActivity implements BTJSDKFragment.OnFragmentInteractionListener {

    private BotConfig botConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //get the bot config object sent with the intent.
        try {
            // If the intent has no extras, or the extra is absent or of another type, the
            // exception is caught and botConfig stays null, so the fragment is built with null.
            botConfig = (BotConfig) getIntent().getExtras().getSerializable("BOT_CONFIG");
        } catch (Exception e) {
            Log.i("Exception","Not able to laod bot config");
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Falls back to the fixed title when there is no config or its title is null or empty; for
        // example, a title of "" shows "My Health Chat".
        String title = ((botConfig != null) && (botConfig.getTitle() != null) && (botConfig.getTitle().length() > 0)) ? botConfig.getTitle() : "My Health Chat";
        getSupportActionBar().setTitle(title);

        // Runs only on first creation; after a recreation the fragment manager restores the
        // existing fragment, so no new one is built.
        if (savedInstanceState == null) {
            Fragment btjsdkFragment = BTJSDKFragment.newInstance(botConfig);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.chatFragment, btjsdkFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, so the event counts as handled even for ids other than
        // home.
        return true;
    }
}
