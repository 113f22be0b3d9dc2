/*
 * Receives Firebase push messages and passes each one to the parent LeanCloud handling only while
 * MyApp.isInForeground is false. In the foreground, messages are ignored.
 */
package com.obvodor.dartsmind.zlSupport

import cn.leancloud.LCFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obvodor.dartsmind.appSupport.MyApp

/*
*
*   FCM message manager
*   识别app是否在前台或后台, 在前台时忽略FCM
*
*/
class ZLFCMManager: LCFirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (!MyApp.isInForeground) {
            super.onMessageReceived(remoteMessage)
        }

    }
}
