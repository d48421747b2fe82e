package com.renlavel.android.catchloc.libs;

/**
 * 위치 수신 정보를 구성해두는 데이터 클래스.
 */
class LocationReady {
    /**
     * Each field has a like-named location table column; battery has none here.
     */
    String provider;  // 위치 신호 공급자
    long inDate;
    long outDate;
    long regDate;
    float accuracy;   // 오차 (미터)
    float speed;      // 이동 속도
    long logDate;
    String poiInfo;
    String address;
}
