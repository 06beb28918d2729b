// Stand-in for Firebase (no Google servers here): the application context that FirebaseApp would
// hold, for the stand-ins whose getInstance() takes no context.
package com.google.firebase

import android.content.Context

internal object StubApplication {
    val context: Context
        get() = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as Context
}
