/*
 * Registers singletons for default shared preferences and a deep-link handler in a Koin module.
 */
package kr.jalmerio.jalmerio.application

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import org.koin.core.KoinApplication
import org.koin.dsl.module

val KoinApplication.applicationModule
    get() = module {
        // Needs the Application already in the Koin graph when this singleton is first resolved.
        single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(get<Application>()) }
        single{ DeepLinkHandler() }
    }
