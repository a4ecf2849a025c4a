// Stand-in for the GCM client's GCMBaseIntentService: turns the Intents GCM delivers (REGISTRATION with registration_id, unregistered or error; RECEIVE) into the callbacks, keeping the registration id in GCMRegistrar.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + senderIds[0]);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, unregistered);
            } else {
                // Every failure goes straight to onError here; the GCM client first offers
                // SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
                onError(this, intent.getStringExtra("error"));
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            // Every RECEIVE goes to onMessage here; the GCM client sends a deleted_messages type
            // to onDeletedMessages instead.
            onMessage(this, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
