/*
 * Stand-in for Fabric's Kit, io.fabric.sdk.android.Kit (Fabric can't be had here): a service that
 * Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
