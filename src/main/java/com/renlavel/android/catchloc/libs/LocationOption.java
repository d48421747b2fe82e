package com.renlavel.android.catchloc.libs;

/**
 * 위치 신호 공급자를 설정하는 데이터 클래스.
 */
class LocationOption {
    /**
     * Starts empty, not null, so comparisons need no null check.
     */
    String provider = "";
}
