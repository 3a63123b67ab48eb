/*
 * Exposes one permission-name string constant inside a nested permission class.
 */
package net.brisavik.android.kankou;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.brisavik.android.kankou.permission.C2D_MESSAGE";
    }
}
