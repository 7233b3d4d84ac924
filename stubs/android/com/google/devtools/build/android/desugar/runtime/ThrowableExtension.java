/*
 * Small working replacement for the desugar runtime's ThrowableExtension (added by Android's
 * build tools, not served by Maven Central): on this JVM a Throwable prints itself.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
