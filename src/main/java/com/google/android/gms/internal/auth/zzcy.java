/*
 * Parses a string flag value into a message: the string is Base64-decoded and the bytes are handed
 * to zzhs.zzp. A malformed Base64 string or an unparseable payload is logged under the
 * PhenotypeFlag tag and yields null rather than an exception.
 */
package com.google.android.gms.internal.auth;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

final class zzcy extends zzdc {
    final zzhy c;

    zzcy(zzcz factory, String str, Object obj, boolean z, zzhy converter) {
        // The flag name and the boolean are fixed here, so str and z are ignored.
        super(factory, "getTokenRefactor__blocked_packages", obj, true, null);
        this.c = converter;
    }

    @Override
    final Object a(Object obj) {
        String str = (String) obj;
        String prefix = "Invalid byte[] value for ";
        try {
            return zzhs.zzp(Base64.decode(str, 3));
        } catch (IOException | IllegalArgumentException e) {
            String flagName = this.b;
            String valueText = String.valueOf(str);
            StringBuilder sb = new StringBuilder(prefix.length() + flagName.length() + valueText.length());
            sb.append(prefix);
            sb.append(flagName);
            sb.append(": ");
            sb.append(str);
            Log.e("PhenotypeFlag", sb.toString());
            return null;
        }
    }
}
