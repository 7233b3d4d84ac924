package com.fennonor.car.permission;

/**
 * Called once every requested permission is granted.
 */
public interface ObtainPermissionCallback {
    void onPermissionsGranted();
}
