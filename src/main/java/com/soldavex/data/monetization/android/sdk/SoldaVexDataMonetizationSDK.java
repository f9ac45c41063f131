/*
 * Runs SDK startup as a state machine. init stores the application and listener, and in state NONE
 * starts a DeviceFinder whose success posts initialize() to the main thread. initialize sends an
 * INIT statistics event, registers for consent changes and builds one wrapper for each network
 * that has a credential and reports itself enabled. It then calls init on each wrapper, marks the
 * state COMPLETED and notifies the listener. Later consent changes, repeated init calls and
 * permission results all go out to that same wrapper list. destroy unregisters the consent
 * listener, clears the wrappers and releases statistics.
 */
package com.soldavex.data.monetization.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.soldavex.data.monetization.android.sdk.credentials.DeviceFindCallback;
import com.soldavex.data.monetization.android.sdk.credentials.NetworkCredential;
import com.soldavex.data.monetization.android.sdk.credentials.ResponseParser;
import com.soldavex.data.monetization.android.sdk.credentials.DeviceFinder;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.NetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.AreametricsNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.CuebiqNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.ElephantdataNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.MobknowNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.PubmintNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.TutelaNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.networks.wrappers.VenpathNetworkWrapper;
import com.soldavex.data.monetization.android.sdk.util.AppLogger;
import com.soldavex.data.monetization.android.sdk.consent.SoldaVexDataConsentManager;
import com.soldavex.data.monetization.android.sdk.consent.SoldaVexDataConsentStatusUpdateListener;
import com.soldavex.data.monetization.android.sdk.consent.model.ConsentStatus;
import com.soldavex.data.monetization.android.sdk.state.State;
import com.soldavex.data.monetization.android.sdk.statistics.StatisticsEvent;
import com.soldavex.data.monetization.android.sdk.statistics.StatisticsLoadCallback;
import com.soldavex.data.monetization.android.sdk.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SoldaVexDataMonetizationSDK implements DeviceFindCallback, StatisticsLoadCallback, DataMonetizationSDK {

    private static final String TAG = "DATASDK";

    private Application application;
    private Activity activity;
    private SoldaVexSdkInitializationListener initializationListener;

    /**
     * Set by successLoadCredential. Every create…Wrapper method reads credentials from it, so it
     * must be set before initialize() runs or those lookups fail.
     */
    private ResponseParser responseParser;

    /**
     * Filled in creation order by createInstanceWrappers. That order is also the order of the
     * init, updateStatus and permission calls. destroy() empties it.
     */
    private List<NetworkWrapper> networkWrappers = new ArrayList<>();

    /**
     * Goes from NONE to INITIAL to COMPLETED only inside initialize(). Nothing shown resets it, so
     * after destroy() it stays COMPLETED and a later init() takes the refresh branch.
     */
    private State state = State.NONE;

    /**
     * A consent change triggers a refresh only once startup is COMPLETED. Changes before that are
     * logged and then ignored. A failed consent update is only logged.
     */
    private SoldaVexDataConsentStatusUpdateListener onDataConsentStatusChangedListener = new SoldaVexDataConsentStatusUpdateListener() {
        @Override
        public
        void onDataConsentStateUpdated(ConsentStatus consentStatus) {
            AppLogger.log(TAG, "onConsentStateUpdated : consentStatus = " + consentStatus);
            if (state == State.COMPLETED) {
                updateStatus();
            }
        }

        @Override
        public
        void onDataConsentStateUpdateFailed(String errorDescription) {
            AppLogger.log(TAG, errorDescription);
        }
    };

    /**
     * Resends the INIT statistics event with the current network info, then asks each wrapper to
     * refresh. Null entries are skipped.
     */
    private void updateStatus() {
        StatisticsManager.getInstance().sendEvent(application, StatisticsEvent.INIT, NetworkWrapper.getNetworkInfo());

        for (NetworkWrapper networkWrapper : networkWrappers) {
            if (networkWrapper != null) {
                try {
                    networkWrapper.updateStatus();
                } catch (NoClassDefFoundError e) {
                    AppLogger.log(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public
    void init(Activity activity, SoldaVexSdkInitializationListener initializationListener) {
        this.activity = activity;
        // activity must not be null, because its Application is read here and passed on.
        initVariable(activity.getApplication(), initializationListener);
    }

    @Override
    public
    void init(Application application, SoldaVexSdkInitializationListener initializationListener) {
        initVariable(application, initializationListener);
    }

    /**
     * Both init overloads end here. The listener must be non-null, since every outcome is reported
     * through it.
     */
    private
    void initVariable(Application application, SoldaVexSdkInitializationListener initializationListener) {
        this.application = application;
        this.initializationListener = initializationListener;
        tryTpLoadCredentials();
    }

    public
    void destroy() {
        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : destroy");
        // Removing the consent listener needs the application context, so with no application only
        // the statistics manager is released.
        if (application != null) {
            SoldaVexDataConsentManager.getInstance(application.getApplicationContext())
                    .removeDataConsentStatusChangedListener(onDataConsentStatusChangedListener);
            networkWrappers.clear();
        }
        StatisticsManager.getInstance().release();
    }

    private void tryTpLoadCredentials() {

        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : tryTpLoadCredentials : state = " + state);

        // NONE starts the device lookup, and because the state stays NONE until the lookup
        // succeeds, a second init in that window starts another lookup. COMPLETED means a repeat
        // call after startup, which resends INIT and refreshes the wrappers. INITIAL means startup
        // is midway, so the call is rejected through the listener.
        switch (state) {
            case NONE: {
                DeviceFinder deviceFinder = new DeviceFinder(this);
                deviceFinder.find();
            }
            break;
            case COMPLETED: {
                updateStatus();
            }
            break;
            default: {
                initializationListener.onInitializationFailed("Method init() need to call only once.");
            }
            break;
        }
    }

    private void initialize() {
        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : initialize : state = " + state);
        // Guards against a second posted initialize. For example, two lookups started by two early
        // init calls both succeed, and the second run finds COMPLETED and reports failure.
        if (state == State.NONE) {
            StatisticsManager.getInstance().sendEvent(application, StatisticsEvent.INIT, NetworkWrapper.getNetworkInfo());
            SoldaVexDataConsentManager.getInstance(application.getApplicationContext())
                    .addDataConsentStatusChangedListener(onDataConsentStatusChangedListener);
            // INITIAL is set before the wrappers are built, so any init() arriving in this window
            // is rejected rather than starting over.
            state = State.INITIAL;

            createInstanceWrappers();
            initNetworks();

            // COMPLETED is set before the success callback, so the listener already sees
            // initialized() as true.
            state = State.COMPLETED;
            initializationListener.onInitializationSuccess();

        } else {
            initializationListener.onInitializationFailed("Method init() need to call only once.");
        }
    }

    private void initNetworks() {
        AppLogger.log(TAG, getClass().getSimpleName() + "    initNetworks  ");

        // Skips the loop when no network had a usable, enabled credential.
        if (networkWrappers != null && networkWrappers.size() > 0) {
            for (NetworkWrapper networkWrapper : networkWrappers) {
                try {
                    networkWrapper.init();
                } catch (NoClassDefFoundError e) {
                    AppLogger.log(TAG, e.getMessage());
                }
            }
        }
    }

    public
    boolean initialized() {
        // True only after initialize() has built and initialised the wrappers.
        return state == State.COMPLETED;
    }

    @Override
    public
    void onRequestPermissionsResult(Activity activity, int requestCode,
                                    String[] permissions,
                                    int[] grantResults) {
        // Permission results that arrive before startup completes are dropped, not queued.
        if (state == State.COMPLETED) {
            for (NetworkWrapper networkWrapper : networkWrappers) {
                if (networkWrapper != null) {
                    try {
                        networkWrapper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    } catch (NoClassDefFoundError e) {
                        AppLogger.log(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Call order fixes wrapper order. Each network is added only if its credential exists and its
     * wrapper reports itself enabled.
     */
    private
    void createInstanceWrappers() {
        createTutelaWrapper();
        createAreametricsWrapper();
        createVenpathWrapper();
        createMobknowWrapper();
        createElephantdataWrapper();
        createPubmintWrapper();
        createCuebiqWrapper();
    }

    /**
     * The credential is looked up by the wrapper's CREDENTIAL_KEY. A missing credential or missing
     * application skips this network, and a disabled wrapper is built but discarded.
     */
    private void createTutelaWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(TutelaNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            TutelaNetworkWrapper tutelaNetworkWrapper = new TutelaNetworkWrapper(application, networkCredential);
            if (tutelaNetworkWrapper.isEnabled()) {
                networkWrappers.add(tutelaNetworkWrapper);
                AppLogger.log(TAG, "TutelaWrapper was created");
            }
        }
    }

    /**
     * Same credential, application and isEnabled checks as the Tutela wrapper.
     */
    private void createAreametricsWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(AreametricsNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper areametricsNetworkWrapper = new AreametricsNetworkWrapper(application, networkCredential);
            if (areametricsNetworkWrapper.isEnabled()) {
                networkWrappers.add(areametricsNetworkWrapper);
                AppLogger.log(TAG, "AreametricsNetworkWrapper was created");
            }
        }
    }

    private void createVenpathWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(VenpathNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper venpathNetworkWrapper = new VenpathNetworkWrapper(application, networkCredential);
            if (venpathNetworkWrapper.isEnabled()) {
                networkWrappers.add(venpathNetworkWrapper);
                AppLogger.log(TAG, "VenpathWrapper was created");
            }
        }
    }

    private void createMobknowWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(MobknowNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper mobknowNetworkWrapper = new MobknowNetworkWrapper(application, networkCredential);
            if (mobknowNetworkWrapper.isEnabled()) {
                networkWrappers.add(mobknowNetworkWrapper);
                AppLogger.log(TAG, "MobknowWrapper was created");
            }
        }
    }

    private void createElephantdataWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(ElephantdataNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper elephantdataNetworkWrapper = new ElephantdataNetworkWrapper(application, networkCredential);
            if (elephantdataNetworkWrapper.isEnabled()) {
                networkWrappers.add(elephantdataNetworkWrapper);
                AppLogger.log(TAG, "ElephantdataWrapper was created");
            }
        }
    }

    private void createPubmintWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(PubmintNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper pubmintNetworkWrapper = new PubmintNetworkWrapper(application, networkCredential);
            if (pubmintNetworkWrapper.isEnabled()) {
                networkWrappers.add(pubmintNetworkWrapper);
                AppLogger.log(TAG, "PubmintWrapper was created");
            }
        }
    }

    private void createCuebiqWrapper() {
        NetworkCredential networkCredential = responseParser.getCredentials().get(CuebiqNetworkWrapper.CREDENTIAL_KEY);
        if (application != null && networkCredential != null) {
            NetworkWrapper cuebiqNetworkWrapper = new CuebiqNetworkWrapper(application, networkCredential);
            if (cuebiqNetworkWrapper.isEnabled()) {
                networkWrappers.add(cuebiqNetworkWrapper);
                AppLogger.log(TAG, "CuebiqWrapper was created");
            }
        }
    }

    @Override
    public
    void successLoadCredential(JSONObject jObject) {
        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : successLoadCredential");
        // Parses the credential JSON once, then loads the statistics configuration from it, with
        // this object receiving the statistics callbacks.
        responseParser = new ResponseParser(jObject);
        StatisticsManager.getInstance().load(application, responseParser.getStatisticsConfig(), this);
    }

    @Override
    public
    void failedLoadCredential() {
        // Only logs. The initialization listener is not told, and the state is left unchanged.
        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : failedLoadCredential");
    }

    @Override
    public void onDeviceFindSuccess() {
        AppLogger.log(TAG, "[SoldaVexDataMonetizationSDK] : onDeviceFindSuccess");
        // Posting to the main looper makes initialize(), and so every wrapper init and the success
        // callback, run on the main thread whatever thread the lookup reported from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });

    }

    @Override
    public void onDeviceFindFailed(String error) {
        // Only logs. The state stays NONE, so a later init() starts a new lookup.
        AppLogger.log(TAG, "onDeviceFindFailed: " + error);
    }

}
