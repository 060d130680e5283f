/*
 * Drives MyFirebaseMessagingServices.onMessageReceived with hand-built messages and reads back
 * what reaches the shadow NotificationManager. A notification payload is expected on channel 101.
 * A data payload, carried as one JSON string under the key data, is expected on channel 102. Both
 * are expected under id 1 with the launcher icon, auto-cancel and a tap that opens SplashActivity.
 * Data payloads with an image, with no timestamp or with malformed JSON must post nothing and must
 * not throw.
 */
package com.telrilix.bd.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.telrilix.bd.R
import com.telrilix.bd.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServicesTest {

    private val service = Robolectric.setupService(MyFirebaseMessagingServices::class.java)
    private val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun data(json: String) = RemoteMessage(mapOf("data" to json))

    /**
     * Looks the notification up by id 1, so a post under any other id leaves n null and the test
     * fails here.
     */
    private fun assertPosted(channel: String, title: String, text: String) {
        val n = shadowOf(manager).getNotification(1)
        assertEquals(channel, n.channelId)
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.mipmap.ic_launcher, n.smallIcon.resId)
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationPayloadPostsOnChannel101() {
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Closed", "No school today")))
        assertPosted("101", "Closed", "No school today")
    }

    @Test
    fun dataPayloadWithoutImagePostsOnChannel102() {
        service.onMessageReceived(data("""{"title":"Exam","message":"Starts at 9","image":"","timestamp":"1"}"""))
        assertPosted("102", "Exam", "Starts at 9")
    }

    @Test
    fun dataPayloadWithImageOrBadJsonPostsNothing() {
        service.onMessageReceived(data("""{"title":"Exam","message":"Starts at 9","image":"a.png","timestamp":"1"}"""))
        // Same fields as the posting case, but with no timestamp key.
        service.onMessageReceived(data("""{"title":"Exam","message":"Starts at 9","image":""}"""))
        service.onMessageReceived(data("""{"title" "Exam"}"""))
        assertEquals(0, shadowOf(manager).size())
    }
}
