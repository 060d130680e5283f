// Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and Google's
// push server, neither of which can be had here. It keeps the topics this device subscribed to.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    var isAutoInitEnabled = false

    val subscribedTopics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String): Task<Void> {
        subscribedTopics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
