/*
 * Holds process-wide static state: storage paths, the application Context and display metrics that
 * are assigned elsewhere and read directly, plus two compile-time flags.
 */
package jp.co.norlalin.sayu;

import android.content.Context;

public class Env {
    public static String LOCAL_DOCUMENT_PATH;
    public static String LOCAL_CACHES_PATH;
    public static Context appContext;
    public static int displayWidth;
    public static int displayHeight;
    public static float displayScale;
    public final static boolean DEBUG = false;
    public final static boolean ENABLE_TEST_SERVER = false;
}
