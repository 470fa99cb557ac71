package app.ids;

/**
 * Compile-time constant: callers inline this value, so changing it needs them recompiled.
 */
public final class ResourceIds {

    // Raw resource id value.
    public static final int resourceId = 2131296809;
}
