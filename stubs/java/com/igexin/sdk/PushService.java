// Stand-in for the Getui push SDK's PushService: with no push server here, each created service
// makes a fresh client id and hands it to the registered intent service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {
    private String clientId;

    @Override
    public void onCreate() {
        super.onCreate();
        clientId = UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<?> intentServiceClass = PushManager.getInstance().intentServiceClass;
        if (intentServiceClass != null) {
            startService(new Intent(this, intentServiceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
