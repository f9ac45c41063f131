/*
 * Keeps one process-wide record of mounted volumes, split into SD card paths and USB paths. The
 * first getter call or mount event runs scanVolumes. That scan asks StorageManager for its volume
 * list by reflection and reads each volume's private path, description and USB markers. If the
 * list is unavailable, it falls back to StorageUtils' external storage paths. Later mount and
 * unmount calls edit the same lists and notify registered listeners.
 */
package com.torlatra.torrent.filesystem.storage

import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.torlatra.core.common.extension.logMessage
import com.torlatra.core.common.extension.logObject
import com.torlatra.core.common.extension.logThrowable
import com.torlatra.core.common.util.StorageUtils
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Method

@Deprecated("Use FileSystemDataSource")
class StorageMountTracker private constructor() {
    /**
     * Holds every scanned volume not marked as USB, every fallback path, and every path reported
     * through onStorageMounted.
     */
    private val sdCardPaths = ArrayList<String>()
    private val usbPaths = ArrayList<String>()
    /**
     * Set only at the end of scanVolumes, even when no volume was found, so the scan runs at most
     * once per process.
     */
    private var initialized = false
    private val listeners = ArrayList<StorageMountListener>()
    /**
     * Maps a volume path to its mDescription text. It is filled only during the scan and is not
     * cleared on unmount.
     */
    private val descriptions = HashMap<String, String>()

    interface StorageMountListener {
        fun onMounted(path: String)
        fun onUnmounted(path: String)
    }

    /**
     * Duplicates are rejected by equality, so registering the same listener twice still gives one
     * callback per event.
     */
    fun addListener(listener: StorageMountListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Returns the live internal list, not a snapshot, so callers see later mount and unmount
     * changes.
     */
    fun getSdCardPaths(context: Context): ArrayList<String> {
        if (!initialized) {
            scanVolumes(context)
        }
        return sdCardPaths
    }

    fun getUsbPaths(context: Context): ArrayList<String> {
        if (!initialized) {
            scanVolumes(context)
        }
        return usbPaths
    }

    /**
     * Each volume is handled inside its own try block, so a reflection failure on one volume only
     * skips that volume.
     */
    fun scanVolumes(context: Context) {
        if (initialized) return

        val volumes = fetchVolumeList(context)

        if (volumes != null) {
            for (volume in volumes) {
                try {
                    // Используем рефлексию для получения приватных полей

                    // 1. Получаем путь через mPath
                    var pathString: String? = null

                    try {
                        // First attempt: read mPath as a File, and keep it only if it exists and
                        // is readable.
                        val mPathField: Field = volume.javaClass.getDeclaredField("mPath")
                        mPathField.setAccessible(true)
                        val o = mPathField.get(volume)
                        if (o.javaClass == File::class.java) {
                            val file = o as File?
                            if (file!!.exists() && file.canRead()) {
                                pathString = file.path
                            }
                        }
                    } catch (e: Exception) { /* ignore */
                    }

                    // Иногда путь хранится как String
                    if (pathString == null) {
                        // Second attempt: read mPath as a String, which only has to exist;
                        // readability is not checked here.
                        try {
                            val mPathField: Field = volume.javaClass.getDeclaredField("mPath")
                            mPathField.setAccessible(true)
                            val o = mPathField.get(volume)
                            if (o.javaClass == String::class.java) {
                                val s = o as String?
                                if (File(s).exists()) {
                                    pathString = s
                                }
                            }
                        } catch (e: Exception) { /* ignore */
                        }
                    }

                    // Если путь не получен, пропускаем
                    if (pathString == null) continue

                    val finalPath: String = pathString

                    // Skips the primary external storage path, compared without regard to case, so
                    // internal storage is never listed as removable.
                    if (!finalPath.equals(StorageUtils.externalStoragePath, ignoreCase = true)) {
                        // 2. Получаем описание (mDescription)
                        var description: String? = null
                        try {
                            val mDescField: Field = volume.javaClass.getDeclaredField("mDescription")
                            mDescField.setAccessible(true)
                            val o = mDescField.get(volume)
                            if (o.javaClass == String::class.java) {
                                description = o as String?
                            }
                        } catch (e: Exception) { /* ignore */
                        }

                        // 3. Определяем тип (USB или SD)
                        // Сначала пробуем поле mUsbotg
                        var isUsb: Boolean? = null
                        // Reflection returns a boxed value, so the class check compares against
                        // java.lang.Boolean rather than the primitive type.
                        try {
                            val mUsbotgField: Field = volume.javaClass.getDeclaredField("mUsbotg")
                            mUsbotgField.setAccessible(true)
                            val o = mUsbotgField.get(volume)
                            if (o.javaClass == Boolean::class.javaObjectType) {
                                isUsb = o as Boolean?
                            }
                        } catch (e: Exception) { /* ignore */
                        }
                        if (isUsb == null) { // Если не нашли поле или оно null, пробуем mSubSystem
                            // If mUsbotg gave no answer, the volume counts as USB only when
                            // mSubSystem equals "usb" in any case, such as "USB". A missing field
                            // counts as not USB.
                            try {
                                val mSubSystemField: Field =
                                    volume.javaClass.getDeclaredField("mSubSystem")
                                mSubSystemField.setAccessible(true)
                                val subSystem = mSubSystemField.get(volume)
                                // Если подсистема называется "usb", считаем это USB
                                isUsb = ((subSystem as String?) != null) && "usb".equals(subSystem as String?, true)
                            } catch (ignored: Exception) {
                                isUsb = false
                            }
                        }


                        // Anything not positively marked as USB ends up in the SD card list.
                        if (isUsb == true) {
                            usbPaths.add(finalPath)
                        } else {
                            // Считаем, что если это не USB, то это SD карта (или внешнее хранилище)
                            sdCardPaths.add(finalPath)
                        }

                        if (description != null) {
                            descriptions[finalPath] = description
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Продолжаем работу, даже если один том вызвал ошибку
                }
            }
        } else {
            // Fallback, если StorageManager не отдал список томов
                for (internalOld in StorageUtils.getExternalStoragePaths(
                    context
                )) {
                    // Trims the app-specific suffix to reach the volume root. For example,
                    // "/storage/ABCD-1234/Android/data/<package>/files" becomes
                    // "/storage/ABCD-1234/".
                    sdCardPaths.add(internalOld.replace("Android/data/" + context.packageName + "/files", ""))
                }
        }

        logObject(usbPaths)
        logObject(sdCardPaths)

        // Set after both branches, so a scan that found nothing is still not repeated.
        initialized = true
    }

    /**
     * Calls StorageManager.getVolumeList through reflection. Any exception is logged and null is
     * returned, which sends scanVolumes to its fallback path.
     */
    private fun fetchVolumeList(context: Context): Array<StorageVolume>? {
        var volumes: Array<StorageVolume>? = null
        try {
            val getVolumeList: Method = StorageManager::class.java.getMethod("getVolumeList")
            val storageManager: StorageManager =
                context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

            volumes = getVolumeList.invoke(storageManager) as Array<StorageVolume>
        } catch (ex: Exception) {
            ex.logThrowable()
        }

        return volumes
    }

    /**
     * An unknown path is always filed as SD card, never USB. A path already in either list is
     * ignored, and no listener is called for it.
     */
    fun onStorageMounted(context: Context, path: String) {
        if (!initialized) {
            scanVolumes(context)
        }
        logMessage("New storage mounted: $path")

        if (!sdCardPaths.contains(path) && !usbPaths.contains(path)) {
            sdCardPaths.add(path)

            for (listener in listeners) {
                listener.onMounted(path)
            }
        }
    }

    /**
     * Listeners are called only when the path was actually found in one of the lists.
     */
    fun onStorageUnmounted(context: Context, path: String) {
        if (!initialized) {
            scanVolumes(context)
        }
        logMessage("New storage unmounted: $path")

        val sdCardIndex = sdCardPaths.indexOf(path)
        val usbIndex = usbPaths.indexOf(path)

        if (sdCardIndex == -1 && usbIndex == -1) {
            return
        }

        // A path present in both lists is removed only from the SD card list.
        if (sdCardIndex != -1) {
            sdCardPaths.removeAt(sdCardIndex)
        } else {
            usbPaths.removeAt(usbIndex)
        }

        for (listener in listeners) {
            listener.onUnmounted(path)
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one instance is ever created. Access to
         * the lists themselves is not locked.
         */
        val instance: StorageMountTracker  by lazy {
            StorageMountTracker()
        }
    }
}
