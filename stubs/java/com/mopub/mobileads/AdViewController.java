// Stand-in for MoPub's ad view controller (the MoPub SDK is not served by any registry here):
// the Airpush banner adapter only keeps a reference to one.
package com.mopub.mobileads;

public class AdViewController {
}
