// Stand-in for Firebase Cloud Messaging's message (no Google servers here): its data payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
