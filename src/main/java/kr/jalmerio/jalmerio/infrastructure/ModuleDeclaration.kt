/*
 * Declares the Koin module for infrastructure services: a device ID reader, a Crashlytics-backed
 * exception recorder, and one Telemeter that wraps five event telemeters. Each of these is a Koin
 * single, created on first request and then reused.
 */
package kr.jalmerio.jalmerio.infrastructure

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder
import kr.jalmerio.jalmerio.infrastructure.services.FirebaseCrashlyticsExceptionRecorder
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.AmplitudeEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.AppsFlyerEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.BrazeEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.CompositeEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.FacebookEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.FirebaseEventTelemeter
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.koin.core.KoinApplication
import org.koin.dsl.module

/**
 * The getter builds a new module each time this property is read.
 */
val KoinApplication.infrastructureModule
  get() = module {
    single {
      DeviceIdReader(get<Application>())
    }

    // This is bound to the ExceptionRecorder interface, so consumers must request that type rather
    // than the Crashlytics class.
    single<ExceptionRecorder> {
      FirebaseCrashlyticsExceptionRecorder(FirebaseCrashlytics.getInstance())
    }

    // Every telemeter here needs the Application, so it must already be registered in Koin before
    // the first Telemeter request.
    single<Telemeter> {
      CompositeEventTelemeter(arrayOf(
        AmplitudeEventTelemeter(DeviceIdReader(get<Application>())),
        FirebaseEventTelemeter(get<Application>()),
        AppsFlyerEventTelemeter(get<Application>()),
        FacebookEventTelemeter(get<Application>()),
        BrazeEventTelemeter(get<Application>())
      ))
    }
  }
