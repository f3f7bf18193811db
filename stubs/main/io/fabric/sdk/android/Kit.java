// Stand-in for Fabric's Kit (io.fabric.sdk.android; the Fabric SDK is retired and not served): a service that an app
// registers with Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
