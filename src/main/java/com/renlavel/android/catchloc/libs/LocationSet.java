package com.renlavel.android.catchloc.libs;

import android.content.Context;

/**
 * 위치 수신 조건을 담는 데이터 클래스.
 */
class LocationSet {
    String name;
    boolean isEnabled;
    boolean isActive;
    long interval;
    /**
     * Holding this Context keeps it alive as long as the instance lives.
     */
    Context context;
}
