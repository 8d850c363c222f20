// Stand-in for the device-id SDK com.bun.supplier, which no registry serves: only what the project
// calls. Not the real SDK.
package com.bun.supplier;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Asks for the device's OAID: here one derived from the device's ANDROID_ID, and no support on a
 * device that has none.
 */
public class IdentifierHelper {

    public static void requestOaid(Context context, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            listener.OnSupport(false, null);
            return;
        }
        final String oaid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
    }
}
