package com.ixbetix.activities.entry;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The crash library ends the process with System.exit; under test that would end the test JVM, so it throws Ended instead. */
@Implements(CustomActivityOnCrash.class)
public class CrashProcess {
    static class Ended extends Error {
    }

    @Implementation
    protected static void killCurrentProcess() {
        throw new Ended();
    }
}
