package com.torlatra.torrent.privacypolicy

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val privacyModule: Module = module {
    // The fragment and the view model are both built anew on each request.
    factory { PrivacyPolicyFragment.newInstance() }

    viewModel { PrivacyPolicyViewModel() }
}
