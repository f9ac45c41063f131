package com.torlatra.torrent.di

import com.torlatra.torrent.files.tree.SortOrderSource
import com.torlatra.torrent.sort.SortStateProvider
import org.koin.dsl.module

// One shared holder is exposed under both sort interfaces
val koinModule = module {

    single { ChangeStateHolder() }
    // Both bindings must resolve through the single holder; separate instances would split the
    // subject.
    single<SortOrderSource> { get<ChangeStateHolder>() }
    single<SortStateProvider> { get<ChangeStateHolder>() }
}
