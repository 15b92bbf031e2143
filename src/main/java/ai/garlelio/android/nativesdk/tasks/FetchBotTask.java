/*
 * Loads or stores the bot configuration kept in the BotConfig table off the UI thread, then hands
 * the result to a callback on the UI thread. With no config given, it returns the first stored
 * row, or null if the table is empty or unreadable. With a config given, it replaces the first
 * stored row with that config and returns the first row read back afterwards. The String result is
 * always null, because the outcome travels in the botConfig field from doInBackground to
 * onPostExecute.
 */
package ai.garlelio.android.nativesdk.tasks;

import ai.garlelio.android.nativesdk.db.DBHelper;
import ai.garlelio.android.nativesdk.model.BotConfig;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * An Asynchronous task to fetch Bot saved on the client phone and query over and existing Bot table
 */

public class FetchBotTask extends AsyncTask<Integer, Void, String> {

    private Context context;
    private FetchBotTaskCallBack fetchBotTaskCallBack;
    private BotConfig botConfig;

    public FetchBotTask(Context context, FetchBotTaskCallBack fetchBotTaskCallBack, BotConfig botConfig) {
        this.context = context;
        this.fetchBotTaskCallBack = fetchBotTaskCallBack;
        this.botConfig = botConfig;
    }

    @Override
    protected String doInBackground(Integer... params) {
        DBHelper dbHelper = new DBHelper(context);

        Dao<BotConfig, Integer> botDAO = null;

        try {
            botDAO = dbHelper.getBotConfigDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<BotConfig> botConfigs = null;

        try {
            // If the DAO lookup failed, botDAO is null here and the NullPointerException is
            // caught like a failed read.
            botConfigs = botDAO.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (botConfig == null) {
            if (botConfigs != null && botConfigs.size() > 0) {
                botConfig = botConfigs.get(0);
            }
        } else {

            try {

                if (botConfigs != null && botConfigs.size() > 0) {
                    // Only the first row is deleted; for example, stored [A] and given B gives
                    // delete A, create B, re-read [B], so botConfig becomes the stored B.
                    botDAO.delete(botConfigs.get(0));
                }
                botDAO.create(botConfig);
                try {
                    botConfigs = botDAO.queryForAll();
                    botConfig = botConfigs.get(0);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        dbHelper.close();

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread, and botConfig may still be null here.
        fetchBotTaskCallBack.onComplete(botConfig);
    }

    public interface FetchBotTaskCallBack {
        void onComplete(BotConfig botConfig);
    }
}
