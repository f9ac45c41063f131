package app.shared.core.ui.events

/**
 * Posted when the user taps a file of a download; isVideo tells whether it opens as a video.
 */
class FileOpenedEvent(val isVideo: Boolean)
