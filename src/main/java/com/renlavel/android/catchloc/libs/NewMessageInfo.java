/*
 * Record of a message type, group, user, count and last date, filled entirely through its
 * constructor in argument order.
 */
package com.renlavel.android.catchloc.libs;

class NewMessageInfo {
    public int MessageType;
    public int GroupSn;
    public int Usn;
    public int Count;
    public long LastDate;

    NewMessageInfo(int messageType, int groupSn, int usn, int count, long lastDate) {
        MessageType = messageType;
        GroupSn = groupSn;
        Usn = usn;
        Count = count;
        LastDate = lastDate;
    }
}
