/*
 * Receives Firebase Cloud Messaging callbacks and turns them into saved data, in-app local
 * broadcasts and system notifications. onMessageReceived routes data messages by their is_chat
 * value. A chat message is downloaded through ApiService, saved with DirectoryDao, then broadcast
 * to the inbox and to the open chat; only when no chat receiver takes that broadcast is it posted
 * through sendChatNotification. An announcement is broadcast first and posted through
 * sendAnnouncementNotification only if nobody received it and the edition has notifications
 * enabled. onNewToken stores a refreshed token and pushes it once for each signed-in edition, and
 * both posting helpers create their channel on Android O and later before notifying.
 */
package com.dalnobex.event.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.DirectoryDao
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.local.InboxDao
import com.dalnobex.event.dao.model.message.ExhibitorAppMessage
import com.dalnobex.event.dao.model.message.MessageRequest
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.preferences.EditionPreferences
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.ui.announcement.AnnouncementListActivity
import com.dalnobex.event.ui.directory.VisitorDirectoryActivity
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.inbox.list.InboxActivity
import com.dalnobex.event.utils.Constants
import com.dalnobex.event.utils.ServiceValidationUtil

import java.util.Random

class MyMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MessagingService"

        const val FOR_CHAT = "FOR_CHAT"
        const val FOR_ANNOUNCEMENT = "FOR_ANNOUNCEMENT"

        /**
         * Yields a fresh value on each read: nextInt(900000) returns 0..899999, so the result lies
         * in 100..900099. It is the default notification id for both posting helpers, so two
         * notifications using it rarely share an id and stack instead of replacing each other.
         */
        private val randomRequestCode: Int
            get() = Random().nextInt(900000) + 100

        /**
         * Posts one notification with fixed text on the default channel that opens ChatActivity
         * with fixed extras. The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT and
         * the notification id is a constant, so each call replaces the previous notification
         * rather than adding another.
         */
        @JvmStatic
        fun sendNotification(context: Context) {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("app_edition_id", 2)
            intent.putExtra("VISITOR_REG_ID", 77246)
            intent.putExtra("MSG_RECEIVED_FROM_NAME", "Jane Doe")
            // addNextIntentWithParentStack puts ChatActivity's declared parent activities beneath
            // it, so Back from the opened chat returns through them instead of leaving the app.
            val pendingIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

            if (pendingIntent != null) {
                val res = context.resources
                val channelID = res.getString(R.string.default_notification_channel_id)
                val channelName = res.getString(R.string.default_notification_channel_name)
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.drawable.ic_sessions_svg)
                    .setContentTitle("Message Title")
                    .setContentText("Hi, How are you?")
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        channelID,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channel!!.description = "channel description"
                    channel!!.setShowBadge(true)
                    channel!!.canShowBadge()
                    channel!!.enableLights(true)
                    channel!!.lightColor = Color.RED
                    channel!!.enableVibration(true)
                    channel!!.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
                    notificationManager!!.createNotificationChannel(channel)
                }
                val requestCode = 77246
                notificationManager!!.notify(requestCode, notificationBuilder!!.build())
                println("####sendChatNotification")
            }
        }
    }

    /**
     * Saves the refreshed token, then walks every stored app edition and sends the token to the
     * server for each edition whose user is logged in or is a guest.
     */
    override fun onNewToken(newToken: String?) {
        super.onNewToken(newToken)

        // A null or empty token is ignored entirely: nothing is stored and nothing is sent.
        if (newToken != null && !newToken.isEmpty()) {
            val appPreferences = AppPreferences(this)
            appPreferences.fcmToken = newToken

            //search for logged edition and push notification token to server
            val exhibitionDao = ExhibitionDao(DataManager(this))
            val appEditionList = exhibitionDao.getAppEditions()
            for (appEdition in appEditionList) {
                // An edition with a null id maps to 0 and is skipped the same way as one whose id
                // really is 0.
                val appEditionId = appEdition.id ?: 0
                if (appEditionId == 0) continue

                val editionPreferences = EditionPreferences(this, appEditionId)
                // The notify-from date is cleared for every edition with a nonzero id, before the
                // login check, so editions with no signed-in user lose it too.
                editionPreferences.notifyFromDate = null
                val isUserLoggedIn = editionPreferences.isUserLoggedIn || editionPreferences.isGuestUser
                if (!isUserLoggedIn) continue

                // Only WebServiceException is caught, so a failure for one edition lets the loop
                // continue; any other exception leaves onNewToken and skips the remaining
                // editions.
                try {
                    val inboxDao = InboxDao(DataManager(applicationContext))
                    inboxDao.updateNewFCMToken(editionPreferences, editionPreferences.isNotificationEnabled, newToken)
                } catch (e: WebServiceException) {
                    e.printStackTrace()

                    val statusCode = e.statusCode
                    // Only the invalid-token status is reported to Crashlytics; every other status
                    // code is just printed.
                    if (statusCode == Constants.INVALID_FCM_TOKEN) {
                        Crashlytics.logException(e)
                    }
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // The !! makes a null message or a null sender throw here, before any routing.
        Log.d(TAG, "####onMessageReceived.from -> " + remoteMessage!!.from!!)
        Log.d(TAG, "####onMessageReceived.from -> " + remoteMessage!!.toString())

        val data = remoteMessage.data

        // A message with an empty data map, such as a notification-only payload, is dropped here.
        if (!data.isEmpty()) {
            val messageType = data["is_chat"]
            // Matching is on exact strings, so an is_chat of "True", "1" or a missing key falls
            // into the else branch and the message is silently ignored.
            when (messageType) {
                "true" -> onChatMessageReceived(remoteMessage)
                "false" -> onAnnouncementReceived(remoteMessage)
                else -> {
                    //do nothing
                }
            }

        }
    }

    /**
     * Tells an open announcement screen for the edition to refresh. If no such screen is listening
     * and the edition allows notifications, it posts a system notification that opens
     * AnnouncementListActivity. Every failure inside is only logged, so a bad payload drops the
     * announcement.
     */
    private fun onAnnouncementReceived(remoteMessage: RemoteMessage) {
        try {
            val data = remoteMessage.data
            // parseInt throws NumberFormatException for a missing or non-numeric id; the catch
            // below logs it and nothing else happens.
            val appEditionId = Integer.parseInt(data["app_edition_id"])

            //1. Get Primary Color
            val exhibitionDao = ExhibitionDao(DataManager(applicationContext))
            val primaryColor = exhibitionDao.getAppEditionPrimaryColor(appEditionId)

            //2. Get Edition Preferences
            val editionPreferences = EditionPreferences(applicationContext, appEditionId)
            // Guest users qualify for announcements here, while onChatMessageReceived accepts only
            // logged-in users.
            val isUserLoggedIn = editionPreferences.isUserLoggedIn || editionPreferences.isGuestUser
            if (!isUserLoggedIn) return

            //3. Send broadcast to open activity
            val intentAction = "com.dalnobex.aeedccairo122019.ANNOUNCEMENT.$appEditionId"
            val broadCastIntent = Intent(intentAction)
            // sendBroadcast returns true only when at least one registered receiver matched the
            // action. The action ends with the edition id, for example ".7" for edition 7, so only
            // a screen registered for that edition counts.
            val broadcastSent = LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent)

            //4. Check if broadcast for opened Activity is sent or not
            if (!broadcastSent && editionPreferences.isNotificationEnabled) {
                //No receiver handled the broadcast, create Pending Intent and send it to OS
                val intent = Intent(this, AnnouncementListActivity::class.java)
                intent.putExtra("app_edition_id", appEditionId)
                // PendingIntent matching ignores extras, so the edition id is used as the request
                // code with FLAG_UPDATE_CURRENT. Each edition keeps its own app_edition_id extra.
                val pendingIntent = TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(intent)
                        .getPendingIntent(appEditionId, PendingIntent.FLAG_UPDATE_CURRENT)
                        ?: return

                //5. Send create a notification using pending intent and send it to OS
                sendAnnouncementNotification(primaryColor = primaryColor, remoteMessage = remoteMessage, pendingIntent = pendingIntent)
            }

        } catch (e: Exception) {
            Crashlytics.log(e.message)
            e.printStackTrace()
        }
    }

    /**
     * Parses the edition and message ids, downloads and saves the message, and notifies the inbox
     * and the matching open chat through local broadcasts. Only if no chat screen received the
     * broadcast does it build a PendingIntent into ChatActivity and post a notification.
     */
    private fun onChatMessageReceived(remoteMessage: RemoteMessage) {
        var appEditionId = 0
        var appMessageId = 0

        val data = remoteMessage.data
        try {
            // If app_edition_id is "12" and app_message_id is "abc", the edition id becomes 12,
            // the second parse throws, and the message id is forced to 0, so the check below
            // returns. A failed first parse leaves the edition id at 0, with the same result.
            appEditionId = Integer.parseInt(data["app_edition_id"])
            appMessageId = Integer.parseInt(data["app_message_id"])
        } catch (e: Exception) {
            Crashlytics.log(e.message)
            appMessageId = 0
        }

        if (appEditionId <= 0 || appMessageId <= 0) return

        Log.i(TAG, "####onMessageReceived AE_ID -> $appEditionId and M_ID -> $appMessageId")

        //1. Get Preferences using AE_ID
        val editionPreferences = EditionPreferences(applicationContext, appEditionId)
        // Guest users get no chat handling: the method stops before anything is downloaded.
        if (!editionPreferences.isUserLoggedIn) return

        // Every step below shares this try. If the download or any later step throws, the
        // exception is only logged and no broadcast or notification follows.
        try {
            //2. Get Primary Color using AE_ID
            val exhibitionDao = ExhibitionDao(DataManager(applicationContext))
            val primaryColor = exhibitionDao.getAppEditionPrimaryColor(appEditionId)

            //3. Download Message and save it
            val message = downloadMessage(editionPreferences, appEditionId, appMessageId)

            //4. Send local broadcast to update inbox
            //intent action string for inbox activity
            val intentActionInbox = "com.dalnobex.aeedccairo122019.MESSAGE_INTENT.$appEditionId"
            val broadCastIntentInbox = Intent(intentActionInbox)
            // The inbox broadcast goes out for every saved message, whether or not anyone is
            // listening; its result is only logged.
            val broadcastSentInbox = LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntentInbox)
            Log.i(TAG, "####Message Broadcast => $broadcastSentInbox")

            // Null ids become 0, so the chat action then ends in "_0_<exhibitorId>" or
            // "<visitorId>_0".
            val visitorId = message.visitorId ?: 0
            val exhibitorId = message.exhibitorId ?: 0

            //intent action string for the opened chat
            val intentActionDynamic = "com.dalnobex.aeedccairo122019.CHAT_INTENT_" + visitorId + "_" + exhibitorId

            //5. Send local broadcast to update activity
            val broadCastIntentDynamic = Intent(intentActionDynamic)
            // The open chat receives the id of the message that downloadMessage has just saved.
            broadCastIntentDynamic.putExtra("MESSAGE_ID", appMessageId)
            // This result alone decides whether a system notification is needed: true means an
            // open chat with this visitor and exhibitor pair took the message.
            val broadcastSentDynamic = LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntentDynamic)
            Log.i(TAG, "####Chat Broadcast => $broadcastSentDynamic")

            //6. Check if broadcast for opened Chat Activity is sent or not
            if (!broadcastSentDynamic) {
                //No receiver handled the broadcast, create Pending Intent and send it as notification using OS
                val senderType = message.from ?: ""
                // The sender name shown in the chat screen comes from the data title, then the
                // notification title, and falls back to an empty string.
                val senderName: String? = data["title"] ?: remoteMessage.notification?.title ?: ""

                val messageDao = DirectoryDao(DataManager(applicationContext))
                val unReadMessages = messageDao.getUnreadMessages(appEditionId,
                    visitorId,
                    exhibitorId,
                    senderType,
                    5)
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("app_edition_id", appEditionId)
                intent.putExtra("VISITOR_REG_ID", visitorId)
                intent.putExtra("EXHIBITOR_ID", exhibitorId)
                intent.putExtra("MSG_RECEIVED_FROM_NAME", senderName)

                //the notification id follows the sender type
                var requestCode = visitorId
                // The request code doubles as the notification id. For sender "Exhibitor" with
                // exhibitorId 31, both are 31, so the next message from that exhibitor updates the
                // same notification and PendingIntent. A "Visitor" sender uses visitorId the same
                // way, with VisitorDirectoryActivity as the parent instead of InboxActivity.
                val pendingIntent = when (senderType) {
                    "Visitor" -> TaskStackBuilder.create(this)
                        .addParentStack(VisitorDirectoryActivity::class.java)
                        .addNextIntent(intent)
                        .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT)
                    "Exhibitor" -> {
                        requestCode = exhibitorId
                        TaskStackBuilder.create(this)
                            .addParentStack(InboxActivity::class.java)
                            .addNextIntent(intent)
                            .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    else -> {
                        requestCode = 1
                        null
                    }
                }

                // Any sender type other than "Visitor" or "Exhibitor", including an empty one,
                // ends here without a notification.
                if (pendingIntent == null) return

                //7. Send create a notification using pending intent and send
                //it to OS
                if (pendingIntent != null) {
                    sendChatNotification(unReadMessages, requestCode, primaryColor, remoteMessage, pendingIntent)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }

    }

    /**
     * Fetches one message synchronously with the edition's token, saves it under the edition
     * through DirectoryDao and returns it. A null response body or a body without a message is
     * raised as a WebServiceException with code 404.
     */
    @Throws(WebServiceException::class)
    private fun downloadMessage(editionPreferences: EditionPreferences, appEditionId: Int, appMessageId: Int): ExhibitorAppMessage {
        try {
            val apiService = ApiServiceUtil.getInstance().createInstance(ApiService::class.java)
            val token = editionPreferences.token

            val request = MessageRequest()
            request.token = token
            request.appMessageId = appMessageId

            val call = apiService.getMessage(request)
            // execute() is the blocking Retrofit call, so the thread running onMessageReceived
            // waits for the response.
            val response = call.execute()
            ServiceValidationUtil.validateDownloadResponse(response, "Failed to download message")

            val messageResponse = response.body()
            if (messageResponse == null) {
                throw WebServiceException("Response not found", 404)
            }

            val message = messageResponse.exhibitorAppMessage
            if (message == null) {
                throw WebServiceException("Record not found", 404)
            }

            val directoryDao = DirectoryDao(DataManager(applicationContext))
            // The message is saved before it is returned, so onChatMessageReceived sends its
            // broadcasts only after it is stored.
            directoryDao.saveMessage(appEditionId, message)

            return message

        } catch (e: Exception) {
            // Every exception raised above, including the two 404s, is handed to
            // validateDownloadException with a default of 500, and whatever that returns is
            // thrown.
            throw ServiceValidationUtil.validateDownloadException(e, "Failed to download message", 500)
        }

    }

    /**
     * Broadcasts the chat action with no id suffix and SYNC_ALL set to true, so a receiver
     * registered for that exact action can resynchronise everything instead of a single message.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.d(TAG, "####onMessageReceived.onDeletedMessages ")

        val intentActionInbox = "com.dalnobex.aeedccairo122019.CHAT_INTENT"
        val broadCastIntentInbox = Intent(intentActionInbox)
        broadCastIntentInbox.putExtra("SYNC_ALL", true)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntentInbox)

    }

    override fun onMessageSent(s: String?) {
        super.onMessageSent(s)
        Log.d(TAG, "####onMessageReceived.onMessageSent = ${s!!}")
    }

    override fun onSendError(s: String?, e: Exception?) {
        super.onSendError(s, e)
        Log.d(TAG, "####onMessageReceived.onSendError = $s - Exception = $e")
    }

    /**
     * Builds and posts a chat notification on the message channel. When unread lines are supplied
     * it uses an inbox layout; otherwise it shows the title and body. Any failure is reported to
     * Crashlytics and nothing is posted.
     */
    private fun sendChatNotification(unReadMessages: List<String>, requestCode: Int = MyMessagingService.randomRequestCode, primaryColor: Int, remoteMessage: RemoteMessage, pendingIntent: PendingIntent, tag: String? = null) {
        try {
            //1. Get title & body from Map
            var body: String
            var title: String
            // Title and body come from the notification payload when it exists and otherwise from
            // the data map; a missing value becomes an empty string.
            if (remoteMessage.notification != null) {
                val notification = remoteMessage.notification
                body = notification!!.body ?: ""
                title = notification.title ?: ""
            } else {
                val data = remoteMessage.data
                body = data["body"] ?: ""
                title = data["title"] ?: ""
            }

            //2. Prepare channel ID and name
            val res = resources!!
            val channelID = res.getString(R.string.message_notification_channel_id)
            val channelName = res.getString(R.string.message_notification_channel_name)

            //3. Get default sound URI and bitmap icon
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val icon = BitmapFactory.decodeResource(resources!!,
                R.drawable.ic_message_svg)

            //4. CREATE notification instance using notification BUILDER
            val notificationBuilder = NotificationCompat.Builder(this, channelID)
                .setColor(primaryColor)
                .setSmallIcon(R.drawable.ic_message_svg)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setContentInfo(title)
                .setLargeIcon(icon)
                .setLights(Color.GREEN, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)

            // With three unread lines, each becomes one row, the expanded title is the message
            // title, and the summary reads "3 messages"; the body is not shown in this layout.
            if (!unReadMessages.isEmpty()) {
                val inboxStyle = NotificationCompat.InboxStyle()
                for (unreadMsg in unReadMessages) {
                    inboxStyle.addLine(unreadMsg)
                }
                inboxStyle.setBigContentTitle(title)
                inboxStyle.setSummaryText("${unReadMessages.size} messages")
                notificationBuilder.setStyle(inboxStyle)
            } else {
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setContentText(body)
            }

            //5. CREATE notification manager
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            //6. create channel only for O and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O. Creating a channel with an id that already
                // exists does not reset the settings the user has changed for it, so doing this
                // before each notification is harmless.
                val channel = NotificationChannel(channelID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "channel description"
                channel.setShowBadge(true)
                channel.canShowBadge()
                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.enableVibration(true)
                channel.vibrationPattern =
                        longArrayOf(100, 200, 300, 400, 500)
                notificationManager.createNotificationChannel(channel)
            }

            //7. Send notification
            if (tag.isNullOrEmpty()) {
                notificationManager.notify(requestCode, notificationBuilder.build())
            } else {
                notificationManager.notify(tag, requestCode, notificationBuilder.build())
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }

    /**
     * Posts an announcement notification on the default channel, the same channel sendNotification
     * uses. It returns at once without a PendingIntent, and by default each call gets a random id,
     * so successive announcements stack.
     */
    private fun sendAnnouncementNotification(requestCode: Int = MyMessagingService.randomRequestCode, primaryColor: Int, remoteMessage: RemoteMessage, pendingIntent: PendingIntent?, tag: String? = null) {
        if (pendingIntent == null) return

        try {
            //1. Get title & body from Map
            var body: String
            var title: String
            if (remoteMessage.notification != null) {
                val notification = remoteMessage.notification
                // Unlike the chat helper, there is no fallback here. A payload without a title or
                // a body throws at these !! calls, the catch reports it to Crashlytics, and no
                // notification is posted.
                body = notification!!.body!!
                title = notification.title!!
            } else {
                val data = remoteMessage.data
                body = data["body"]!!
                title = data["title"]!!
            }

            Log.d(TAG, "####sendChatNotification Body = $body - Title = $title")

            //2. Prepare channel ID and name
            val res = resources!!
            val channelID = res.getString(R.string.default_notification_channel_id)
            val channelName = res.getString(R.string.default_notification_channel_name)

            //3. Get default sound URI and bitmap icon
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val icon = BitmapFactory.decodeResource(resources!!,
                R.drawable.ic_bell_svg)


            //4. CREATE notification instance using notification BUILDER
            val notificationBuilder = NotificationCompat.Builder(this, channelID)
                .setColor(primaryColor)
                .setSmallIcon(R.drawable.ic_bell_svg)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setContentInfo(title)
                .setLargeIcon(icon)
                .setLights(Color.GREEN, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)

            //5. CREATE notification manager
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            //6. create channel only for O and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This repeats the channel setup from sendChatNotification but under the default
                // channel id, so announcements and chats keep separate user settings.
                val channel = NotificationChannel(channelID, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "channel description"
                channel.setShowBadge(true)
                channel.canShowBadge()
                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.enableVibration(true)
                channel.vibrationPattern =
                        longArrayOf(100, 200, 300, 400, 500)
                notificationManager.createNotificationChannel(channel)
            }

            //7. Send notification
            if (tag.isNullOrEmpty()) {
                notificationManager.notify(requestCode, notificationBuilder.build())
            } else {
                notificationManager.notify(tag, requestCode, notificationBuilder.build())
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }
}
