// Stand-in for the Airpush SDK's VAST companion ad (XmlParser.CompanionAdParser; the SDK's core
// is not in the tree): the companion's addresses, markup and tracking addresses. No VAST
// document reaches this machine, so nothing fills it.
package com.velroza.uroqjkfvu228687;

import java.util.Set;

class XmlParser$CompanionAdParser {
    String iframeUrl;
    String htmlUrl;
    String staticUrl;
    String companionClickThrough;
    String altText;
    Set<String> trackingEventMap;
    Set<String> companionClickTracking;

    String getIframeUrl() {
        return iframeUrl;
    }

    String getHtmlUrl() {
        return htmlUrl;
    }

    String getStaticUrl() {
        return staticUrl;
    }

    String getCompanionClickThrough() {
        return companionClickThrough;
    }

    String getAltText() {
        return altText;
    }

    Set<String> getTrackingEventMap() {
        return trackingEventMap;
    }

    Set<String> getCompanionClickTracking() {
        return companionClickTracking;
    }
}
