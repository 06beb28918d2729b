// Stand-in for Firebase's ktx entry point (firebase-common-ktx is not served): the receiver of
// the Firebase.remoteConfig and Firebase.dynamicLinks extensions.
package com.google.firebase.ktx

object Firebase
