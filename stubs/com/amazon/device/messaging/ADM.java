// Stand-in for Amazon Device Messaging's client (com.amazon.device.messaging.ADM), not rebuilt:
// startRegister() records the request and hands a made-up registration id to the proximity SDK's
// registration handler, as the device service would.
package com.amazon.device.messaging;

import android.content.Context;

import com.ralnevan.sdk.DeliveryChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ADM {
    public static final List<String> REGISTRATIONS = new ArrayList<>();
    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public void startRegister() {
        String registrationId = "adm-" + UUID.randomUUID();
        REGISTRATIONS.add(registrationId);
        // This stub hands the id over synchronously, whereas real ADM registers asynchronously and
        // delivers the id later.
        new DeliveryChannel().handleOnRegisterationEvent(context, registrationId);
    }
}
