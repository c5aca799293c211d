/*
 * Stand-in for NativeInterface of DJ Native Swing (chrriis.dj.nativeswing, the API before
 * "swtimpl"), which no reachable registry serves. There is no native peer here: open and close only
 * mark whether browsers may be made.
 */
package chrriis.dj.nativeswing;

public final class NativeInterface {

    private static volatile boolean open;

    private NativeInterface() {
    }

    /** Must be called before any JWebBrowser is made. */
    public static void open() {
        open = true;
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }
}
