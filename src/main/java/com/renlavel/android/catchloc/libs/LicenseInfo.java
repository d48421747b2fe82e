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
}
