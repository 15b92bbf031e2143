/*
 * Renders a bot chat through a chain of callbacks: onCreateView starts FetchBotTask with the
 * argument config, onComplete keeps the resolved config and starts a FETCH MessageDataTask, and
 * onMessagesFetched writes a page calling GarleLioSDK.init and loads it in the WebView. Both
 * callbacks return early once the fragment is no longer added.
 */
package ai.garlelio.android.nativesdk.fragments;

import ai.garlelio.android.nativesdk.R;
import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.model.MessageData;
import ai.garlelio.android.nativesdk.tasks.FetchBotTask;
import ai.garlelio.android.nativesdk.tasks.MessageDataTask;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.List;

/**
 * This Fragment hosts the bot's JavaScript SDK in a WebView. It stores the given bot config, or
 * loads the stored one when none is given, fetches the bot messages stored by push, and starts the
 * SDK from the bot's host with both.
 */

public class BTJSDKFragment extends Fragment implements FetchBotTask.FetchBotTaskCallBack, MessageDataTask.MessageDataTaskCallBack {

    private static final String ARG_BOT_CONFIG = "BOT_CONFIG";

    private WebView webView;
    private BotConfig botConfig;

    /**
     * A null config is allowed here; FetchBotTask then falls back to the stored one.
     */
    public static BTJSDKFragment newInstance(BotConfig botConfig) {
        BTJSDKFragment fragment = new BTJSDKFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOT_CONFIG, botConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_btjsdk, container, false);
        // The init call is an inline script, so JavaScript is enabled before any page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // getArguments is non-null only when the fragment came from newInstance.
        new FetchBotTask(getActivity(), this, (BotConfig) getArguments().getSerializable(ARG_BOT_CONFIG)).execute();
        return webView;
    }

    @Override
    public void onComplete(BotConfig botConfig) {
        // With no config given nor stored, the WebView stays empty.
        if (!isAdded() || botConfig == null) {
            return;
        }
        // onMessagesFetched reads this field, so it is set before the message task starts.
        this.botConfig = botConfig;
        new MessageDataTask(getActivity(), this, botConfig, MessageDataTask.OPERATION.FETCH, null).execute();
    }

    @Override
    public void onMessagesFetched(List<MessageData> messageDatas) {
        if (!isAdded()) {
            return;
        }
        StringBuilder messages = new StringBuilder();
        if (messageDatas != null) {
            for (MessageData messageData : messageDatas) {
                // Each data string is quoted as a string literal, not parsed, and the items are
                // comma-joined: messages a and b give ["a", "b"].
                messages.append(messages.length() > 0 ? ", " : "").append(JSONObject.quote(messageData.getData()));
            }
        }
        // The config enters through its toString, which the tests parse as a JSON object.
        String page = "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"/sdk/garlelio-sdk.js\"></script></head><body>"
                + "<script>GarleLioSDK.init(" + botConfig + ", [" + messages + "]);</script>"
                + "</body></html>";
        webView.loadDataWithBaseURL(botConfig.getHost(), page, "text/html", "UTF-8", null);
    }

    @Override
    public void onMessageCreated(MessageData message) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
