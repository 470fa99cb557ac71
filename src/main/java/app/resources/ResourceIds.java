/*
 * Holds a single integer resource identifier as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {
    // Resource identifier
    public static final int resourceId = 0x7f090226;
}
