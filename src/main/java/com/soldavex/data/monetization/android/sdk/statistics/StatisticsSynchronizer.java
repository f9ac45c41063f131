/*
 * Sends one StatisticsRecord per intent to a backend as a JSON POST and tells StatisticsManager
 * when the server accepts it. onHandleIntent checks the INTERNET permission, reads the record from
 * the statisticsRecord extra and calls postRecord. postRecord opens the connection and uses
 * writeRecord to serialize and write the body. A 200 response marks the record sent by its ID. Any
 * other code triggers at most one immediate resend while the instance's retry budget lasts. The
 * static baseUrl and apiPath must be set before an intent is handled.
 */
package com.soldavex.data.monetization.android.sdk.statistics;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.soldavex.data.monetization.android.sdk.statistics.model.StatisticsRecord;
import com.soldavex.data.monetization.android.sdk.util.AppLogger;
import com.soldavex.data.monetization.android.sdk.util.PermissionChecker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Service intent class to synchronize statistics with backend.
 */
public class StatisticsSynchronizer extends IntentService {
    private AtomicInteger remainingRetries = new AtomicInteger(3);
    /**
     * This value is used for both the connect and read timeouts, so a stalled server can hold a
     * post for about ten seconds in each phase.
     */
    private static int timeoutMillis = 10000;

    //region connection details
    public static String baseUrl;

    /**
     * The target is baseUrl + apiPath + "/publish" with no separator added, so any slash between
     * the first two must already be in one of them. An unset field adds the text null.
     */
    public static String apiPath;

    //endregion

    public StatisticsSynchronizer() {
        super("StatisticsSynchronizer");
    }

    private static void writeRecord(HttpURLConnection conn, StatisticsRecord record) throws IOException {
        // The JSON is written as UTF-8 and flushed before closing, so the whole body reaches the
        // connection's output stream.
        JSONObject jsonObj = new RecordSerializer().serialize(record);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonObj.toString());
        AppLogger.info("DATASDK",jsonObj.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!PermissionChecker.isGranted(this, Manifest.permission.INTERNET)) {
            Log.d("DATASDK", "Permission not available or granted: " + Manifest.permission.INTERNET);
            return;
        }


        StatisticsRecord stat = null;
        if (intent != null && intent.getExtras() != null) {
            // The extra must hold a StatisticsRecord, because any other type fails this cast with
            // ClassCastException.
            Object o = intent.getExtras().get("statisticsRecord");
            stat = (StatisticsRecord) o;
            AppLogger.info("DATASDK", "StatisticsSynchronizer : sendRecord: " + stat.getDescription());
            int responseCode = postRecord(stat);

            if (responseCode == 200) {
                if (stat != null) {
                    StatisticsManager.getInstance().onRecordSent(stat.getId());
                }
            } else {
                // getAndDecrement returns the value before decrementing, so with a budget of 3 at
                // most three retries happen across the instance. A retry returning 200 marks the record as sent.
                int retries = remainingRetries.getAndDecrement();
                if (retries > 0) {
                    // The resend happens at once with no delay, and a second non-200 result leaves
                    // the record unmarked.
                    if (postRecord(stat) == 200) {
                        StatisticsManager.getInstance().onRecordSent(stat.getId());
                    }
                }
            }
        }
    }

    private int postRecord(StatisticsRecord stat){
        HttpURLConnection connection = null;
        // The code stays 0 when any exception is caught before a response code is read. For
        // example, with baseUrl unset the URL begins with null, has no protocol and raises
        // MalformedURLException.
        int code = 0;
        try {
            URL url = new URL(baseUrl +apiPath+"/publish");
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.addRequestProperty("X-Requested-With", getApplicationContext().getPackageName());
            connection.setRequestProperty("HttpURLConnection", System.getProperty("http.agent"));
            connection.setRequestProperty("Content-Type", "application/json");
            // getOutputStream has already opened the connection, so the connect() call after
            // writing does nothing further.
            writeRecord(connection, stat);
            connection.connect();
            code = connection.getResponseCode();
            AppLogger.info("DATASDK","code = " + code);
        } catch (MalformedURLException e) {
            AppLogger.error("DATASDK", e.getMessage(), e);
        } catch (ProtocolException pe) {
            AppLogger.error("DATASDK", pe.getMessage(), pe);
        } catch (IOException ioe) {
            AppLogger.error("DATASDK", ioe.getMessage(), ioe);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return code;
    }
    /**
     * IntentService creates the instance when work arrives and destroys it once its queue is
     * empty, so these logs bracket each batch of intents.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("DATASDK","Synchronizing service started...");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("DATASDK","Synchronizing service stopped...");
    }
}
