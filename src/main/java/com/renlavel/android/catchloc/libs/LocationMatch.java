package com.renlavel.android.catchloc.libs;

/**
 * 위치 매칭 결과를 담는 데이터 클래스.
 */
class LocationMatch {
    String placeName = "";     // 장소명
    double latitude  = 0;
    double longitude = 0;
    double radius    = 0;
    /**
     * Every field starts empty or zero, so a new instance holds no null.
     */
    long matchTime = 0;
}
