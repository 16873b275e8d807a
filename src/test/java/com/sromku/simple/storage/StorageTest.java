package com.sromku.simple.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SharedWebViewApplication is not in the build yet
public class StorageTest {

    @Test
    public void writesAppendsReadsBackAndDeletesAFileInTheAppsStorage() {
        Context context = RuntimeEnvironment.getApplication();
        Storage storage = SimpleStorage.getInternalStorage(context);

        storage.createFile(null, "etm_log.txt", "");
        storage.appendFile(null, "etm_log.txt", "first");
        storage.appendFile(null, "etm_log.txt", "second");
        assertTrue(new File(context.getFilesDir(), "etm_log.txt").isFile());
        assertEquals("first\nsecond\n", storage.readTextFile(null, "etm_log.txt"));

        storage.createFile(null, "etm_log.txt", "anew");
        assertEquals("anew", storage.readTextFile(null, "etm_log.txt"));

        storage.deleteFile(null, "etm_log.txt");
        assertFalse(storage.isFileExist(null, "etm_log.txt"));
    }
}
