// Stand-in for Fabric's kit type (not served here).
package io.fabric.sdk.android;

/**
 * Empty here; Fabric's Kit declares abstract methods that each kit implements.
 */
public abstract class Kit {
}
