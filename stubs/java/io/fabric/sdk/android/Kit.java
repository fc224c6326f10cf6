// STAND-IN for Fabric's Kit; not Fabric's code.
package io.fabric.sdk.android;

/** A part started through Fabric.with. */
public abstract class Kit {
}
