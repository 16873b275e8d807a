/*
 * Declares an empty abstract class that has no fields, methods or constructors.
 */
package com.talralin.flutterlocalnotifications;

public abstract class c {
}
