package com.torlatra.torrent.feature.main.screen.portrange

import com.torlatra.torrent.bandwidth.domain.TransferSettings
import com.torlatra.torrent.bandwidth.settings.presenter.BandwidthSettingsFragment
import com.torlatra.torrent.bandwidth.settings.presenter.BandwidthSettingsPresenter
import com.torlatra.torrent.domain.ports.DiscoverySettings
import com.torlatra.torrent.limits.presentation.AdvancedSettingsFragment
import com.torlatra.torrent.limits.presentation.LimitsPresenter
import com.torlatra.torrent.presentation.option.marker.EncryptionSettings
import com.torlatra.torrent.presentation.option.name.GeneralSettings
import com.torlatra.torrent.presentation.option.queue.PortSettings
import com.torlatra.torrent.presentation.option.speed.DownloadSettings
import com.torlatra.torrent.protocolencryption.ProtocolEncryptionViewModel
import com.torlatra.torrent.protocolencryption.ProtocolSettingsFragment
import com.torlatra.torrent.proxy.ProxyPrefs
import com.torlatra.torrent.settings.main.SettingsMainFragment
import com.torlatra.torrent.settings.main.SettingsMainPresenter
import com.torlatra.torrent.settings.ports.advanced.AdvancedPortsViewModel
import com.torlatra.torrent.settings.ports.advanced.PortsAdvancedFragment
import com.torlatra.torrent.settings.proxy.ProxySettingsFragment
import com.torlatra.torrent.settings.proxy.SettingsProxyPresenter
import com.torlatra.torrent.ui.settings.ports.PortsSettingsFragment
import com.torlatra.torrent.ui.settings.ports.PortsSettingsStore
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The settings screens that Screen resolves, their view models and the settings interactors. The
 * interactors pass each change on to the engine through the listener interfaces (SpeedListener,
 * NameEditListener, LimitListener, QueueListener, ToggleListener of domain.ports, MarkerListener),
 * which the engine's module binds.
 */
object PortRangeModule {

    val module = module {
        // Screens: a new fragment on every request. The main settings screen takes the flag that
        // opens the battery picker at once.
        factory { (openBattery: Boolean) -> SettingsMainFragment.create(openBattery) }
        factory { AdvancedSettingsFragment.newInstance() }
        factory { BandwidthSettingsFragment.newInstance() }
        factory { PortsSettingsFragment.newInstance() }
        factory { PortsAdvancedFragment.newInstance() }
        factory { ProtocolSettingsFragment.newInstance() }
        factory { ProxySettingsFragment.create() }

        viewModel { (isOpenBattery: Boolean) -> SettingsMainPresenter(get(), isOpenBattery) }
        viewModel { LimitsPresenter(get()) }
        viewModel { BandwidthSettingsPresenter(get()) }
        viewModel { PortsSettingsStore(get()) }
        viewModel { AdvancedPortsViewModel(get()) }
        viewModel { ProtocolEncryptionViewModel(get()) }
        viewModel { SettingsProxyPresenter(get()) }

        single { DownloadSettings(get()) }
        single { GeneralSettings(get()) }
        single { TransferSettings(get()) }
        single { PortSettings(get()) }
        single { DiscoverySettings(get()) }
        single { EncryptionSettings(get()) }
        single { ProxyPrefs() }
    }
}
