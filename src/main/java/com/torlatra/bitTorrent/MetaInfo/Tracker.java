/*
 * Keeps one tracker's announce data (URL, tracker id, intervals, complete and incomplete counts,
 * warning, addresses, state codes) and fills it from a decoded tracker response map in
 * parseResponse. The instance can be flattened to an Android Parcel and rebuilt from one;
 * writeToParcel and the Parcel constructor use the same field order. Re-announces run on a
 * java.util.Timer: restartTimer builds a fresh timer and schedules an AnnounceTask after the
 * scheduler's delay, and stopTimer cancels it and resets the shared scheduler. Changes are
 * reported outward through the callback's onTrackerChanged.
 */
package com.torlatra.bitTorrent.MetaInfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torlatra.bitTorrent.TorrentDownload;
import com.torlatra.bitTorrent.bencode.BencodeException;
import com.torlatra.bitTorrent.bencode.BencodeValue;
import com.torlatra.torrent.format.DurationFormatter;

import java.net.DatagramPacket;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;

public class Tracker implements Parcelable {

    private String trackerId;
    String url;
    int interval;
    private int minInterval;
    int complete;
    int incomplete;

    private String warningMessage = null;
    private String ipv4Address = null;
    private String ipv6Address = null;


    private int downloaded = 0;
    private long lastAnnounceTime = 0;
    /**
     * Written by parseResponse (3 with a warning, otherwise 4), setIpv4Address (2), setIpv6Address
     * (1) and markStopped (4), and restored from a Parcel.
     */
    private int state = 0;
    private int lastState = 0;

    long lastValue;
    /**
     * Starts at 0, so the first isRefreshDue check passes because the current epoch time is far
     * above 60000 ms.
     */
    long lastRequestTime = 0;

    DatagramPacket packet;
    HashSet peerSet;
    TorrentDownload owner;
    final TrackerCallback callback;

    /**
     * Shared by stopTimer and restartTimer, which both reset it before the next delay is read.
     */
    AnnounceScheduler scheduler = new AnnounceScheduler();
    Timer refreshTimer;
    protected int announceMode = 2;


    public Tracker(String url, TrackerCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other. owner and callback are not parceled, so a rebuilt instance has
     * neither.
     */
    Tracker(Parcel in) {
        trackerId = in.readString();
        url = in.readString();
        warningMessage = in.readString();
        ipv4Address = in.readString();
        ipv6Address = in.readString();
        
        interval = in.readInt();
        minInterval = in.readInt();
        complete = in.readInt();
        incomplete = in.readInt();
        downloaded = in.readInt();
        lastAnnounceTime = in.readLong();
        state = in.readInt();
        lastState = in.readInt();

        owner = null;
        callback = null;
    }

    synchronized void scheduleRefresh(Timer timer, AnnounceScheduler scheduler) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; the
            // exception is only printed, so that announce is dropped and nothing new is scheduled.
            timer.schedule(new AnnounceTask(this, scheduler, timer), scheduler.getDelay());
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    synchronized void stopTimer() {
        packet = null;

        // A cancelled Timer cannot take new tasks, so the reference is cleared and restartTimer
        // creates a new one.
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        scheduler.reset();
    }

    synchronized void restartTimer() {
        if(refreshTimer != null)
            stopTimer();
        scheduler.reset();

        // A new Timer is needed because the previous one, if any, was cancelled by stopTimer.
        refreshTimer = new Timer();
        scheduleRefresh(refreshTimer, scheduler);
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getUrl() {
        return url;
    }


    public int getInterval() {
        return interval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trackerId);
        out.writeString(url);
        out.writeString(warningMessage);
        out.writeString(ipv4Address);
        out.writeString(ipv6Address);
        
        out.writeInt(interval);
        out.writeInt(minInterval);
        out.writeInt(complete);
        out.writeInt(incomplete);
        out.writeInt(downloaded);
        out.writeLong(lastAnnounceTime);
        out.writeInt(state);
        out.writeInt(lastState);
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name to rebuild instances.
     */
    public final static Parcelable.Creator CREATOR = new TrackerCreator();


    /**
     * A key missing from the response leaves the previous value in place. A BencodeException from
     * getString or getInt propagates, leaving fields read before it already updated.
     */
    public void parseResponse(Map response) throws BencodeException {
        if(response.containsKey("tracker id"))
            trackerId = ((BencodeValue) response.get("tracker id")).getString();
        if(response.containsKey("warning message")) {
            // State is decided only by whether a warning is present: 3 with a warning, 4 without.
            state = 3;
            warningMessage = ((BencodeValue) response.get("warning message")).getString();
            Log.w("tracker", url + " - got warning message: " + warningMessage);
        } else
            state = 4;

        if(response.containsKey("interval"))
            interval = ((BencodeValue) response.get("interval")).getInt();

        if(response.containsKey("min interval"))
            minInterval = ((BencodeValue) response.get("min interval")).getInt();
        if(response.containsKey("complete"))
            complete = ((BencodeValue) response.get("complete")).getInt();
        if(response.containsKey("incomplete"))
            incomplete = ((BencodeValue) response.get("incomplete")).getInt();

    }


    /**
     * Going active records the announce time used by getTimeUntilNextAnnounce; going inactive
     * clears the warning and both addresses.
     */
    public void setActive(boolean isActive) {
        if(isActive) {
            lastAnnounceTime = System.currentTimeMillis();
            lastState = 3;
        } else {
            lastState = 1;
            
            warningMessage = null;
            ipv4Address = null;
            ipv6Address = null;
        }
    }

    public void addDownloaded(int amount) {
        downloaded += amount;
    }

    public int getDownloaded() {
        return downloaded;
    }

    /**
     * Copies the announce data and states, but not the timer, scheduler, owner, callback,
     * lastValue or lastRequestTime.
     */
    public void copyFrom(Tracker torrentDownloadTracker) {
        interval = torrentDownloadTracker.interval;
        minInterval = torrentDownloadTracker.minInterval;
        complete = torrentDownloadTracker.complete;
        incomplete = torrentDownloadTracker.incomplete;
        warningMessage = torrentDownloadTracker.warningMessage;
        downloaded = torrentDownloadTracker.downloaded;
        trackerId = torrentDownloadTracker.trackerId;

        url = torrentDownloadTracker.url;
        warningMessage = torrentDownloadTracker.warningMessage;
        ipv4Address = torrentDownloadTracker.ipv4Address;
        ipv6Address = torrentDownloadTracker.ipv6Address;
        
        lastAnnounceTime = torrentDownloadTracker.lastAnnounceTime;
        state = torrentDownloadTracker.state;
        lastState = torrentDownloadTracker.getLastState();
    }

    public long getTimeUntilNextAnnounce() {
        // Example: interval 1800 s and last announce 600000 ms ago gives 1800000 − 600000 =
        // 1200000 ms. The result goes negative once the interval has passed.
        return getInterval() * 1000L - (System.currentTimeMillis() - lastAnnounceTime);
    }

    public String getNextAnnounceText(Context context) {
        // A zero time means no announce has been recorded yet, so no countdown is shown.
        if(lastAnnounceTime == 0)
            return "";
        // Integer division drops the milliseconds, e.g. 1200999 ms becomes 1200 s.
        DurationFormatter df = new DurationFormatter(context, getTimeUntilNextAnnounce() / 1000);
        return df.format(false);
    }

    public void setIpv4Address(String ipv4Address) {
        this.state = 2;
        this.ipv4Address = ipv4Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.state = 1;
        this.ipv6Address = ipv6Address;
    }

    public void markStopped() {
        state = 4;
    }

    public int getLastState() {
        return lastState;
    }

    public int getState() {
        return state;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public CharSequence getPeerSummary() {
        // Example: downloaded 5, complete 10, incomplete 3 gives "5/13".
        return getDownloaded() + "/" + (complete + incomplete);
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Throttles recording: a value is stored only when more than 60 s have passed since the last
     * stored one; calls inside that window are dropped.
     */
    public void refreshValue(long downloaded) {
        if(isRefreshDue()) {
            lastValue = downloaded;
            lastRequestTime = System.currentTimeMillis();
        }
    }

    final boolean isRefreshDue() {
        // The comparison is strict, so exactly 60000 ms since the last request is not yet due.
        return System.currentTimeMillis() - lastRequestTime > 60000;//wait 1 minute apply next request
    }

    public void notifyCallback(boolean includeScrape) {
        // Only instances made with the public constructor carry a callback; the Parcel constructor
        // leaves it null.
        callback.onTrackerChanged(Tracker.this, includeScrape);
    }
}
