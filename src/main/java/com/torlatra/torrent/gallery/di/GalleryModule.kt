/*
 * Registers Koin bindings for the gallery: a new outer fragment per request, its view model, one
 * shared SortController and VideoListRepository, and the per-list presenters.
 */
package com.torlatra.torrent.gallery.di

import com.torlatra.torrent.files.tree.VideoListRepository
import com.torlatra.torrent.sort.SortController
import com.torlatra.torrent.gallery.ui2.GalleryPresenter
import com.torlatra.torrent.gallery.ui.GalleryFragment
import com.torlatra.torrent.gallery.ui.GalleryViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val galleryModule = module {
    factory {
        GalleryFragment.newInstance()
    }

    viewModel {
        GalleryViewModel(get())
    }

    single {
        SortController(get())
    }

    // The caller passes inProgress as a parameter, so each list gets its own presenter.
    viewModel { (inProgress: Boolean) ->
        GalleryPresenter(get(), inProgress)
    }

    single {
        VideoListRepository(get(), get(), get(), get())
    }
}
