package com.torlatra.torrent.session

import android.util.Log
import com.frostwire.jlibtorrent.SettingsPack
import com.frostwire.jlibtorrent.swig.a
import com.frostwire.jlibtorrent.swig.settings_pack

fun SettingsPack.applyOptions(options: TorrentSessionOptions) = apply {
    // Base settings
    setBoolean(settings_pack.bool_types.W.swigValue(), true)
    setBoolean(settings_pack.bool_types.q.swigValue(), true)
    setBoolean(settings_pack.bool_types.V.swigValue(), true)
    setBoolean(settings_pack.bool_types.T.swigValue(), true)
    setString(settings_pack.string_types.g.swigValue(), "0.0.0.0:6881,[::]:6881") // Enable ipv4, ipv6 for incoming connections
    setString(settings_pack.string_types.c.swigValue(), USER_AGENT)
    setString(settings_pack.string_types.m.swigValue(), options.dhtBootstrapNodes)
    setInteger(settings_pack.int_types.d1.swigValue(), 1000)
    setInteger(settings_pack.int_types.W.swigValue(), 2000)

    // Limits
    setInteger(settings_pack.int_types.P0.swigValue(), 5000)
    // Preference values are multiplied by 1024, so 500 becomes 512000. Values above 2097151
    // overflow Int.
    setInteger(settings_pack.int_types.z0.swigValue(), options.globalMaxDownloadSpeed * 1024)
    setInteger(settings_pack.int_types.y0.swigValue(), options.globalMaxUploadSpeed * 1024)
    setInteger(settings_pack.int_types.C0.swigValue(), 200)
    setInteger(settings_pack.int_types.b0.swigValue(), 200)
    setInteger(settings_pack.int_types.Q.swigValue(), options.maxDownloadCount)
    setInteger(settings_pack.int_types.e.swigValue(), 0)
    // connectionsLimit is only logged here and is never written into the pack.
    Log.d("ConnectionLimit", options.connectionsLimit.toString())
}

/**
 * Computed once when this file's properties are initialized; the libtorrent part comes from a.x().
 */
private val USER_AGENT = "aTorrent/3093 libtorrent/${a.x()}"
