// Stand-in for firebase-dynamic-links-ktx (not served): Firebase.dynamicLinks.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

private val dynamicLinksInstance = FirebaseDynamicLinks()

/**
 * Needs no initialized FirebaseApp, unlike the library.
 */
val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = dynamicLinksInstance
