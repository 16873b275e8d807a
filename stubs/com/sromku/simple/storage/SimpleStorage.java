// Stands in for android-simple-storage's SimpleStorage (com.sromku.simple.storage): hands out the app's internal storage.
package com.sromku.simple.storage;

import android.content.Context;

public final class SimpleStorage {

    private SimpleStorage() {}

    public static Storage getInternalStorage(Context context) {
        return new Storage(context.getFilesDir());
    }
}
