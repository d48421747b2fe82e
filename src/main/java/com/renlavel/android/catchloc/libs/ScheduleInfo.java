/*
 * Public-field schedule record for a user and group: time range, enable flag, weekday, interval,
 * start, end and expiry, all defaulting to zero or false.
 */
package com.renlavel.android.catchloc.libs;

public class ScheduleInfo {
    public int Usn = 0;
    public int GroupSn = 0;
    public long TimeStart = 0;
    public long TimeEnd = 0;

    public boolean ScheduleEnable = false;
    public int ScheduleWeekday = 0;
    public int ScheduleInterval = 0;
    public int ScheduleStart = 0;
    public int ScheduleEnd = 0;
    public long ScheduleExpire = 0;
}
