/*
 * Push SDK callbacks arrive here through the overridden hooks of GTIntentService. Only the
 * client-id hook acts, passing the id to MainApplication's static setter, while the message,
 * notification, command, online-state and process-id hooks ignore their input.
 */
package com.Dralenex.smartmini.Service;

import android.content.Context;

import com.Dralenex.smartmini.MainApplication;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的回调<br>
 * onReceiveClientId 接收 cid 并保存为推送令牌, 其余回调不做处理 <br>
 */
public class GTPushIntentService extends GTIntentService {

    public GTPushIntentService() {

    }

    @Override
    public void onCreate() {
        // Calling super keeps the base service's own creation steps; leaving it out would skip
        // them.
        super.onCreate();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    @Override
    public void onReceiveClientId( Context context, String clientId ) {
        // The id is not checked, so a null, empty or repeated value reaches setPushToken
        // unchanged.
        MainApplication.setPushToken(clientId );
    }

    @Override
    public void onReceiveOnlineState( Context context, boolean online ) {
    }

    @Override
    public void onReceiveCommandResult( Context context, GTCmdMessage cmdMessage ) {
    }

    @Override
    public void onNotificationMessageArrived( Context context, GTNotificationMessage msg ) {
        }

    @Override
    public void onNotificationMessageClicked( Context context, GTNotificationMessage msg ) {
    }
}
