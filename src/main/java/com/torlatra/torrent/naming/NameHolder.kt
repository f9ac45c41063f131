package com.torlatra.torrent.naming

import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the latest name, a destination path chosen in the file manager; it starts empty.
 */
class NameHolder : NameProvider {
    private val name = BehaviorSubject.createDefault("")

    override fun observeName(): BehaviorSubject<String> = name
}
