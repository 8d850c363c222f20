// Stand-in for the device-id SDK com.bun.supplier, which no registry serves: only what the project
// calls. Not the real SDK.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
