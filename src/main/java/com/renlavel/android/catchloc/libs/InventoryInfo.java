package com.renlavel.android.catchloc.libs;

/**
 * 클래스명   : InventoryInfo
 * 패키지명   : com.renlavel.android.catchloc.libs
 * 설명      : 구매한 아이템의 정보 데이터 클래스.
 */
public class InventoryInfo {
    /**
     * ItemType, GroupName and ItemName start null, while the ExtraVar fields start empty, so check
     * these for null before use.
     */
    public String ItemType;
    public String GroupName;
    public String ItemName;     // 아이템 이름
    public int GroupUsn;

    public int GroupSn;         // 그룹SN
    public boolean IsOn = false;
    
    public int BuySn;           // 구매일련번호
    public int GoodsSn;         // 상품일련번호
    public int Price;      // 구매금액
    public String BuyType;      // 구매방법
    public long BuyDate;        // 구매일시
    public long ValidDate;      // 유효기간
    public int ValidDay;        // 유효일수
    public boolean Rebuy;
    public boolean AutoRebuy;
    public String ItemDesc;     // 아이템 설명
    public int ItemSn;          // 아이템일련번호
    public boolean Expire = false;

    // 각 항목들의 추가 정보
    public String ExtraVar1 = "";
    public String ExtraVar2 = "";
    public String ExtraVar3 = "";
    public String ExtraVar4 = "";
    public String ExtraVar5 = "";
    public String ExtraVar6 = "";
}
