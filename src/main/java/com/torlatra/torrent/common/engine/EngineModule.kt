/*
 * Koin definitions for the engine. TorrentServiceStateManager and AppNotifier are singletons built
 * here, and TorrentManager is a singleton built from the Android context and three dependencies
 * resolved by type. Every interface binding below calls get<TorrentManager>(), so a consumer that
 * asks for any of these types receives that one engine. The engine is built when one of them is
 * first requested, because Koin creates single definitions lazily unless told otherwise.
 */
package com.torlatra.torrent.common.engine

import com.torlatra.torrent.add.ToggleListener
import com.torlatra.torrent.add.TorrentManager
import com.torlatra.torrent.bandwidth.domain.LimitListener
import com.torlatra.torrent.c.f.state.TorrentServiceStateManager
import com.torlatra.torrent.domain.ports.ToggleListener as SwitchListener
import com.torlatra.torrent.domain.stream.TorrentFlowSource
import com.torlatra.torrent.download.control.LoadingStore
import com.torlatra.torrent.downloadlist.TorrentListContract
import com.torlatra.torrent.lifecycle.ComponentMarker
import com.torlatra.torrent.notification.base.AppNotifier
import com.torlatra.torrent.presentation.base.BaseListener
import com.torlatra.torrent.presentation.option.marker.MarkerListener
import com.torlatra.torrent.presentation.option.name.NameEditListener
import com.torlatra.torrent.presentation.option.queue.QueueListener
import com.torlatra.torrent.presentation.option.speed.SpeedListener
import com.torlatra.torrent.presentation.state.TorrentStateListener
import com.torlatra.torrent.session.AlertHandler
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The download engine: one TorrentManager, with its state subjects and notifier, exposed under
 * the interfaces of the main list, the torrent actions, the scheduler and the settings.
 */
object EngineModule {
    /**
     * Koin resolves each get() by the type it must return, when the definition is first used. A
     * type with no definition in any loaded module fails at that point, not when the module is
     * loaded.
     */
    val module = module {
        single { TorrentServiceStateManager() }

        single { AppNotifier(androidContext()) }

        // The three get() arguments are resolved by constructor parameter type, so each of those
        // types must be defined here or in another loaded module.
        single { TorrentManager(androidContext(), get(), get(), get()) }

        // Each interface resolves to the same TorrentManager singleton, not a second instance.
        single<AlertHandler> { get<TorrentManager>() }
        // This ToggleListener is the one from the add package. The domain.ports interface of the
        // same name is imported under the alias SwitchListener and is bound separately below.
        single<ToggleListener> { get<TorrentManager>() }
        single<BaseListener> { get<TorrentManager>() }
        single<ComponentMarker> { get<TorrentManager>() }
        single<TorrentListContract> { get<TorrentManager>() }
        single<LoadingStore> { get<TorrentManager>() }
        single<TorrentFlowSource> { get<TorrentManager>() }
        single<TorrentStateListener> { get<TorrentManager>() }
        single<SpeedListener> { get<TorrentManager>() }
        single<NameEditListener> { get<TorrentManager>() }
        single<LimitListener> { get<TorrentManager>() }
        single<QueueListener> { get<TorrentManager>() }
        // The alias keeps this ToggleListener from clashing with the one from the add package, so
        // both names can be bound to the same engine in this file.
        single<SwitchListener> { get<TorrentManager>() }
        single<MarkerListener> { get<TorrentManager>() }
    }
}
