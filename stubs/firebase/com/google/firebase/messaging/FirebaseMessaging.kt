// Stand-in for Firebase Cloud Messaging: a real push token needs Google's servers, which can't be had here, so the token is made on the device.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** Only what AppState.registerPushToken calls: getInstance().token, a finished Task with the token. */
class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(TOKEN)

    companion object {
        // One random token for the life of the process.
        private val TOKEN = UUID.randomUUID().toString()
        private val INSTANCE = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = INSTANCE
    }
}
