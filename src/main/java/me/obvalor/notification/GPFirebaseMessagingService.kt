/*
 * Handles Firebase Cloud Messaging events: incoming data messages are parsed into a Notification,
 * and those of type confirmations or requests are posted as system notifications that open
 * AppActivity with the Notification attached. Every received message also triggers a notification
 * count update. On a new token, the token is saved, its registered flag is cleared, and, when a
 * session token is present, backend registration runs on a background coroutine. Dependencies are
 * injected lazily through Koin.
 */
package me.obvalor.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.obvalor.AppActivity
import me.obvalor.app.R
import me.obvalor.core.SharedPrefsManager
import me.obvalor.core.account.AccountManager
import me.obvalor.messaging.NotificationRepository
import me.obvalor.model.Notification
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class GPFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {
    private val accountManager: AccountManager by inject()
    private val firebaseRepository: FirebaseRepository by inject()
    private val messagingRepository: NotificationRepository by inject()
    private val sharedPrefsManager: SharedPrefsManager by inject()

    // The device token is only sent while a user session exists.
    private fun sendRegistrationToServer() {
        // With an empty session token nothing is sent, and the token saved by onNewToken stays in
        // preferences for registerDeviceToken to read later.
        if (accountManager.getCurrentToken() != "") {
            GlobalScope.launch(Dispatchers.IO) {
                firebaseRepository.registerDeviceToken()
            }
        }
    }

    private fun showNotification(id: Int, title: String, message: String, notification: Notification?) {
        val intent = Intent(this, ((AppActivity::class.java) ))

        if (notification != null) {
            intent.putExtra("notification", notification)
        }

        val pendingIntent =
            PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = createNotificationBuilder(notification).apply {
            setSmallIcon(R.drawable.ic_push)
            setContentText(message)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(pendingIntent)
            // A blank title leaves the notification without a title rather than showing empty
            // text.
            if (title.isNotBlank()) setContentTitle(title)
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notificationBuilder.build())
    }

    private fun handleDataMessage(remoteMessage: RemoteMessage?) {
        // The data map is turned into a JSON string because Notification.getNotification parses
        // from a string.
        val data = JSONObject(remoteMessage?.data as Map<*, *>).toString()
        val notification = Notification.getNotification(data)
        val message = notification.message
        val title = notification.title

        val array = remoteMessage?.data
        Timber.d("PushNotification data $array")

        // Only confirmation and request pushes are shown to the user.
        when (notification.type) {
            "confirmations", "requests" ->
                showNotification(notification.id.hashCode(), title, message, notification)
        }
    }

    private fun createNotificationBuilder(notification: Notification?): NotificationCompat.Builder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later every notification needs a channel; the type picks one of
            // three channel ids, with unknown or null types going to other.
            val channel = when (notification?.type) {
                "confirmations" -> NotificationChannel(
                    "confirmations",
                    getString(R.string.notification_channel_confirmations),
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                "requests" -> NotificationChannel(
                    "requests",
                    getString(R.string.notification_channel_requests),
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                else -> NotificationChannel(
                    "other",
                    getString(R.string.notification_channel_others),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            }

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists is harmless, so the channel is registered on
            // every notification.
            notificationManager.createNotificationChannel(channel)

            NotificationCompat.Builder(this, channel.id)
        } else {
            // Before Android 8.0 there are no channels, so the channel-less builder is used.
            NotificationCompat.Builder(this)
        }

    override fun onMessageReceived(message: RemoteMessage) {
        handleDataMessage(message)
        // This runs for every message, including types that are not shown.
        GlobalScope.launch { messagingRepository.updateNotificationsCount() }
    }

    override fun onNewToken(p0: String) {
        sharedPrefsManager.saveFirebaseToken(p0)
        // The backend does not yet know the new token, so the flag is reset before the
        // registration attempt.
        sharedPrefsManager.registerToken(false)
        sendRegistrationToServer()
    }
}
