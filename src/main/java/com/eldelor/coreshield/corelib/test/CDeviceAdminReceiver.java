package com.eldelor.coreshield.corelib.test;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component of the test screens (res/xml/corelib_device_admin.xml lists its
 * policies); TestActivity's CDProtect acts for it.
 */
public class CDeviceAdminReceiver extends DeviceAdminReceiver {
}
