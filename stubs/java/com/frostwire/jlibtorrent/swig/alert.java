// Stands in for jlibtorrent's swig class alert (com.frostwire.jlibtorrent.swig.alert).
package com.frostwire.jlibtorrent.swig;

/** The native side of an alert; the stand-in keeps nothing beyond the Java alert. */
public class alert {
}
