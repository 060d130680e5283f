/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * SplashActivity. A message with a data payload is parsed as JSON and passed to handleDataMessage,
 * which reads title, message, image and timestamp from a nested "data" object and calls
 * showNotificationMessage. A message without data is shown by sendNotification from its
 * notification title and body. Both paths create a high-importance channel on API 26 and later and
 * post under notification id 1, so each new notification replaces the one before.
 */
package com.telrilix.bd.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telrilix.bd.R
import com.telrilix.bd.SplashActivity

import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingServices : FirebaseMessagingService() {

    private val TAG = "FCM Service"

    /**
     * Data takes priority: if a message carries both a data part and a notification part, only the
     * data path runs.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            try {
                // The payload map's string form is parsed as JSON; on a JSONException the stack
                // trace is printed and no notification is posted.
                val json = JSONObject(remoteMessage.data.toString())
                handleDataMessage(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            sendNotification(remoteMessage)
        }
    }

    /**
     * The token parameter is not passed on; the token is read again from FirebaseInstanceId and
     * that value goes to sendRegistrationToServer.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val refreshedToken = FirebaseInstanceId.getInstance().token
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String?) {}

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val ADMIN_CHANNEL_ID = "101"

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(applicationContext, SplashActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 and the same SplashActivity target give both notification paths the same
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with this intent's.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating a channel whose id already exists only updates
        // its name and description, so running this on every message keeps a single channel "101".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val adminChannelName = "Notification"
            val adminChannelDescription = "School Notifications"

            val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_MAX)
            adminChannel.description = adminChannelDescription
            adminChannel.enableLights(true)
            // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            adminChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            adminChannel.enableVibration(true)
            notificationManager.createNotificationChannel(adminChannel)
        }
        // Below API 26 the channel id is ignored, and setPriority(PRIORITY_HIGH) decides how
        // prominently the notification appears.
        val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)//a resource for your custom small icon
                .setContentTitle(remoteMessage.notification!!.title) //the "title" value you sent in your notification
                .setAutoCancel(true) //dismisses the notification on click
                .setSound(defaultSoundUri)
                .setContentText(remoteMessage.notification!!.body) //the "body" value you sent in your notification
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()
        // The fixed id 1 is shared with showNotificationMessage, so a newer notification replaces
        // the one on screen instead of stacking.
        notificationManager.notify(1, notificationBuilder)
    }

    private fun handleDataMessage(json: JSONObject) {
        val TAG_TITLE = "title"
        val TAG_BODY = "message"
        val TAG_IMAGE = "image"
        val TAG_TIMESTAMP = "timestamp"
        try {
            // getString throws JSONException if a key is missing, so all four keys must be present
            // inside "data" for a notification to appear.
            val title = json.getJSONObject("data").getString(TAG_TITLE)
            val message = json.getJSONObject("data").getString(TAG_BODY)
            val image = json.getJSONObject("data").getString(TAG_IMAGE)
            val timestamp = json.getJSONObject("data").getString(TAG_TIMESTAMP)
            val resultIntent = Intent(applicationContext, SplashActivity::class.java)
            // Only an empty image value leads to a notification; a non-empty image yields none,
            // and the timestamp is read but not shown.
            if (TextUtils.isEmpty(image)) {
                showNotificationMessage(applicationContext, title, message, timestamp, resultIntent)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun showNotificationMessage(context: Context, title: String, body: String, timeStamp: String, intent: Intent) {
        // Channel "102" is separate from the "101" used by sendNotification, so the system lists
        // the two with their own settings.
        val ADMIN_CHANNEL_ID = "102"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val adminChannelName = "Notification"
            val adminChannelDescription = "School Notifications"

            val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_MAX)
            adminChannel.description = adminChannelDescription
            adminChannel.enableLights(true)
            adminChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            adminChannel.enableVibration(true)
            notificationManager.createNotificationChannel(adminChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)//a resource for your custom small icon
                .setContentTitle(title) //the "title" value you sent in your notification
                .setAutoCancel(true) //dismisses the notification on click
                .setSound(defaultSoundUri)
                .setContentText(body) //the "message" value you sent in your notification
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()
        notificationManager.notify(1, notificationBuilder)
    }
}
