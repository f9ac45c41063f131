/*
 * Applies a language chosen by tag to this context's resources. parseLocale turns the tag into a
 * Locale, setConfigurationLocale writes it with the API suited to the device level, and
 * updateConfiguration pushes the result into the Resources. The tag "default" uses the system's
 * first locale.
 */
package com.torlatra.core.common.util

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import android.util.Log
import com.torlatra.core.common.extension.isAtLeastJellyBeanMr1
import com.torlatra.core.common.extension.isAtLeastNougat
import java.util.Locale

private fun parseLocale(languageTag: String): Locale {
    Log.d("LocaleUtils", languageTag)

    return when {
        "default" == languageTag -> systemLocale()
        languageTag.length == 2 -> Locale(languageTag)
        else -> {
            val language = languageTag.substring(0, 2)
            // Characters 0–1 are the language and 3–4 the country, so "pt-BR" and "pt_BR" both
            // give Locale("pt", "BR"). The separator is never read. A tag of any other length
            // below 5 throws StringIndexOutOfBoundsException.
            val country = languageTag.substring(3, 5)

            Locale(language, country)
        }
    }
}

fun Context.updateLocale(languageTag: String) {
    val locale = parseLocale(languageTag)
    val config: Configuration = resources.configuration

    config.setConfigurationLocale(locale)

    resources.updateConfiguration(config, resources.displayMetrics)
}

@Suppress("DEPRECATION")
private fun Configuration.setConfigurationLocale(locale: Locale) {
    when {
        isAtLeastJellyBeanMr1() -> this.setLocale(locale)
        else -> this.locale = locale
    }
}

@Suppress("DEPRECATION")
private fun systemLocale(): Locale = when {
    // From Nougat the first entry of the default LocaleList is used. An empty list falls back to
    // Locale.getDefault().
    isAtLeastNougat() -> LocaleList.getDefault().run {
        when {
            isEmpty -> Locale.getDefault()
            else -> get(0)
        }
    }
    else -> Locale.getDefault()
}
