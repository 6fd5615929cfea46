/*
 * Receives Firebase Cloud Messaging messages and prints the sender, any data payload and any
 * notification body to standard output, storing or showing nothing.
 */
package com.galrevo.app.whatsgroup

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ServicioFCM : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        println(remoteMessage.from)

        if (remoteMessage.data.isNotEmpty()){
            println(remoteMessage.data.toString())
        }

        remoteMessage.notification?.let {
            println(it.body)
        }
    }



}
