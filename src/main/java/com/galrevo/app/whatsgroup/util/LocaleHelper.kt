package com.galrevo.app.whatsgroup.util

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

/**
 * Applies the app's chosen language to a context. The language lives in the default preferences
 * under the same key as the language list in settings, which writes it there itself.
 */
object LocaleHelper {

    private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    /**
     * The context with the stored language applied, or the device's language when none is
     * stored. Nothing is written.
     */
    fun onAttach(context: Context?): Context? {
        if (context == null) return null
        val lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().language)
        // Falls back to the device language when the stored value reads as null.
        return updateResources(context, lang ?: Locale.getDefault().language)
    }

    /**
     * Stores [language] (e.g. "es") and returns the context with it applied; views already built
     * keep their texts until the activity is recreated.
     */
    fun setLocale(context: Context, language: String?): Context {
        val lang = language ?: Locale.getDefault().language
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, lang).apply()
        return updateResources(context, lang)
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        // Changes the default for the whole process, so later SimpleDateFormat and
        // Locale.getDefault() calls use this language too.
        Locale.setDefault(locale)
        // A copy, so the passed context's own configuration is left as it was.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // A new context is returned; callers must use it, since the given context keeps its old
        // resources.
        return context.createConfigurationContext(config)
    }
}
