/*
 * On API 25 and below, this service is started directly: onStartCommand registers a state receiver
 * and a stop receiver through BroadcastHub and runs SdkController work on TaskExecutor, and
 * onDestroy queues an update and unregisters both receivers. On later versions it runs as a
 * scheduled job instead. onStartJob picks a phase from DeviceState and StatusReader, and then
 * either drives SdkController directly or arranges a Scheduler session that launches after 3 s.
 * Scheduler.StateListener callbacks, 30 s delayed timeouts and the state receiver all end in
 * finishJob, which clears the shared flags and reports the job done.
 */
package com.obletia.m1w.sdk.framework;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;


public class AnaSDKService extends BaseService {
    /**
     * The register and unregister helpers flip these flags, so each receiver is registered at most
     * once at a time.
     */
    private boolean stateReceiverRegistered = false;
    private boolean stopReceiverRegistered = false;
    /**
     * Set by the stop receiver and by an "off" state broadcast on older versions, just before
     * stopSelf; the onDestroy update task reads it, and onDestroy then clears it.
     */
    private boolean stopRequested = false;

    /**
     * Stored by onStartJob and handed to notifyJobFinished; it stays null until a job has started.
     */
    private JobParameters jobParams = null;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                // A missing extra reads as false and so takes the "off" branch.
                boolean on = i.getBooleanExtra(ActionKeys.extraKey(), false);

                if (Build.VERSION.SDK_INT >= 26) {
                    // On API 26 and later the receiver removes itself on the first broadcast, so
                    // it only hears again after onStartJob's unsupported branch registers it anew.
                    unregisterStateReceiver(getApplicationContext());

                    if (on) {
                        // Phase 1 lets onFinished or onAborted end the job and keeps
                        // scheduleFinish from finishing at once; the 30 s timeout is the fallback.
                        phase = 1;
                        SdkController.update(true);
                        scheduleFinish(30000L, false);
                    }
                    else {
                        // The job is not finished here; that is left to the listener callbacks or
                        // a pending timeout.
                        Scheduler.cancel(context);
                    }
                } else {
                    if (on) {
                        try {
                            if (DeviceState.isSupported()) {
                                if (DeviceState.isActive()) {
                                    // The launch happens only when the device state is already
                                    // active; the shutdown and update below run whenever it is
                                    // supported.
                                    SdkController.launch(true, false, false, false);
                                }

                                SdkController.shutdown();
                                SdkController.update(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        stopRequested = true;

                        stopSelf();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes itself before stopping; the state receiver stays registered until onDestroy
     * unregisters it.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                unregisterStopReceiver(context);

                stopRequested = true;

                stopSelf();
            }
            catch (Exception e) {
                Log.e("", "Failed to STOP.");

                e.printStackTrace();
            }
        }
    };

    /**
     * True from the start of onStartJob's task until finishJob, and a delayed timeout does nothing
     * unless it is set.
     */
    private boolean jobStarted = false;
    /**
     * Set by every state change; onReady turns it into timeoutPending and schedules a forced
     * finish.
     */
    private boolean finishPending = false;
    /**
     * While set, non-forced timeouts skip finishing, and onFinished ends the job whatever the
     * phase.
     */
    private boolean timeoutPending = false;

    // 0: nothing to wait for, 1: update requested, 2: waiting on a running state
    private short phase = 0;

    /**
     * Installed by onStartJob's task and removed by finishJob, so callbacks only arrive while a
     * job is running.
     */
    private Scheduler.StateListener stateCallback = new Scheduler.StateListener() {
        @Override
        public void onStateChanged(boolean isLocked) {
            // Phase 2 waits for an unlocked state. The flag below is set on every call, after
            // finishJob as well.
            if (phase == 2 && !isLocked) {
                finishJob();
            }

            finishPending = true;
        }

        @Override
        public void onReady() {
            if (finishPending) {
                finishPending = false;
                timeoutPending = true;

                // Forced, so this timeout still fires even though timeoutPending is now true.
                scheduleFinish(30000L, true);
            }
        }

        @Override
        public void onFinished() {
            if (phase == 1 || timeoutPending) {
                finishJob();
            }
        }

        @Override
        public void onAborted() {
            if (phase == 1 || finishPending) {
                finishJob();
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // Newer versions stop through the job path, so there is nothing to tear down here.
            if (Build.VERSION.SDK_INT > 25) {
                return;
            }

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs later on the executor, while stopRequested is cleared right
                        // after the task is queued.
                        if (!stopRequested && DeviceState.isSupported() && DeviceState.isActive()) {
                            SdkController.update(true, true);
                        }
                    }
                    catch (Exception e) {
                        Log.e("", String.valueOf(e.getMessage()));
                    }
                }
            });

            unregisterStopReceiver(getApplicationContext());
            unregisterStateReceiver(getApplicationContext());

            stopRequested = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Newer versions defer to the base class; the work there is started through onStartJob.
        if (Build.VERSION.SDK_INT > 25) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            registerStopReceiver(getApplicationContext());
            registerStateReceiver(getApplicationContext());

            // Unsupported state gets a full launch with the read config; a supported one gets a
            // shutdown followed by an update.
            if (!DeviceState.isSupported()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SdkController.launch(
                                ConfigReader.read(getApplicationContext()),
                                getApplication()
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SdkController.shutdown();
                            SdkController.update(true);
                        }
                        catch (Exception e) {
                            Log.e("", String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            // If setup fails, the system is asked not to recreate the service; otherwise
            // START_STICKY asks for a restart after the process is killed.
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    private void registerStateReceiver(Context context) {
        if (!stateReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ActionKeys.startAction());

            BroadcastHub.get(context).register(this.stateReceiver, filter);

            stateReceiverRegistered = true;
        }
    }

    private void unregisterStateReceiver(Context context) {
        // Does nothing when the receiver is not registered, so onDestroy can call both unregister
        // helpers unconditionally.
        if (stateReceiverRegistered) {
            BroadcastHub.get(context).unregister(this.stateReceiver);

            stateReceiverRegistered = false;
        }
    }

    private void registerStopReceiver(Context context) {
        if (!stopReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ActionKeys.stopAction());

            BroadcastHub.get(context).register(this.stopReceiver, filter);

            stopReceiverRegistered = true;
        }
    }

    private void unregisterStopReceiver(Context context) {
        if (stopReceiverRegistered) {
            BroadcastHub.get(context).unregister(this.stopReceiver);

            stopReceiverRegistered = false;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Stored before the task is queued, because finishJob may run on the executor and needs
        // it.
        jobParams = params;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    jobStarted = true;

                    Scheduler.setListener(AnaSDKService.this.stateCallback);

                    // Supported and inactive gives phase 1 with an update; active with status 1
                    // gives phase 2; any other status gives phase 0, and scheduleFinish then
                    // finishes at once.
                    if (DeviceState.isSupported()) {
                        if (!DeviceState.isActive()) {
                            phase = 1;
                            SdkController.update(true);
                        }
                        else {
                            if (StatusReader.status() == 1) {
                                phase = 2;

                                SdkController.update(false, false, false);
                            }
                            else {
                                phase = 0;
                            }
                        }

                        scheduleFinish(
                            30000L,
                            false
                        );
                    }
                    else {
                        // Unsupported state: listen for state broadcasts, schedule, and start a
                        // session after a delay.
                        registerStateReceiver(getApplicationContext());

                        Scheduler.schedule(getApplicationContext());

                        startSession();
                    }
                }   catch (Exception e) {
                    e.printStackTrace();

                    try {
                        // Ends the job on any failure, so JobScheduler is not left waiting on it.
                        finishJob();
                    }
                    catch (Exception ex) {
                        Log.e("", "Failed to finish job.");
                    }
                }
            }
        });

        // True tells JobScheduler the work goes on in the background, so the job only ends through
        // notifyJobFinished.
        return true;
    }

    private void startSession() {
        // Busy stays false during the 3 s wait and is set true after either branch, even when the
        // session was aborted.
        Scheduler.setBusy(false);
        Scheduler.prepare(getApplicationContext());

        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Scheduler.isReady()) {
                        SdkController.launch(
                            ConfigReader.read(getApplicationContext()),
                            getApplication()
                        );
                    } else {
                        Log.w("", "TUT start aborted #E4");

                        Scheduler.cancel(getApplicationContext());

                        finishJob();
                    }

                    Scheduler.setBusy(true);
                } catch (Exception e) {
                    finishJob();

                    Log.e("", "TUT start aborted #E5");
                }
            }
        }, 3000L);
    }

    /**
     * With phase 0 the job ends now. Otherwise it ends after the timeout, if a job is still
     * running and either force is set or no onReady timeout is pending. For example, force false
     * with timeoutPending true is skipped.
     */
    private void scheduleFinish(long timeout, final boolean force) {
        if (phase == 0) {
            finishJob();
        }
        else {
            TaskExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (jobStarted && (!timeoutPending || force)) {
                        finishJob();
                    }
                }
            }, timeout);
        }
    }

    /**
     * Clears the listener and all phase flags before notifying; false means the job is not
     * rescheduled.
     */
    private void finishJob() {
        try {
            Scheduler.setListener(null);

            jobStarted = false;
            finishPending = false;
            timeoutPending = false;
            phase = 0;

            notifyJobFinished(jobParams, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not retried.
        return false;
    }
}
