package com.renlavel.android.catchloc.libs;

/**
 * 라이선스 정보를 담는 데이터 클래스.
 */
class LicenseInfo {
    String licenseCode;
    String licenseName;
    String licenseType;
    String productName;
    String licenseOwner;
    String deviceId;

    long startDate;
    long endDate;
    long issueDate;

    int licenseStatus;
    int maxDeviceCount;
    int remainingDays;
    /**
     * Only useFlag and useCount have explicit defaults; the strings start null.
     */
    int useFlag = 0;
    int useCount = 0;
    // Sent back by the licence call: the key the login passes on, whether the licence is in force,
    // the member limit for sign-up and the count that gates the profile and group calls.
    String licenseKey = "";
    int licenseFlag = 0;
    int maxCount = 0;
    int countB = 0;
}
