// Stand-in for the Fabric SDK, which no registry here serves: the common type of the kits
// that Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
