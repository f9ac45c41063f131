// Stand-in for the Quaretec ad library's banner fetch task (the library's core is not in the
// tree): BannerAd only declares a field of this type.
package com.quaretec.ad;

class BannerGetUrlTask {
}
