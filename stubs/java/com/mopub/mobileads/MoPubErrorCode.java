// Stand-in for MoPub's error codes (the MoPub SDK is not served by any registry here): the two
// that the Airpush adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL
}
