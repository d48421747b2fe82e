package com.renlavel.android.catchloc.libs;

import android.content.Context;

/**
 * 클래스명   : ItemBuyInfo
 * 패키지명   : com.renlavel.android.catchloc.libs
 * 설명      : 아이템 구매 요청 정보 데이터 클래스.
 */
public class ItemBuyInfo {
    public Context MainCon;
    public String Action = "";
    public int GroupSn = 0;              // 구매대상그룹
    public String GroupName = "";        // 구매대상그룹명
    public int GroupUsn = 0;             // 구매대상그룹맴버
    public String MemberName = "";       // 구매대상그룹맴버명
    public int GoodsSn = 0;              // 구매할 상품일련번호
    public int BuySn = 0;                // 구매일련번호
    /**
     * BuyCount starts at 1, not 0, so a request built without setting it counts one item. MainCon
     * and ItemName are the only fields left null.
     */
    public int BuyCount = 1;                 // 구매개수
    public String ItemName;              // 구매할 아이템
    public int Price = 0;                // 구매금액
    public boolean IsOn = false;
    public String AutoRebuy = "";
    public String Message = "";

    // 추가 정보
    public String ExtraVar1 = "";
    public String ExtraVar2 = "";
    public String ExtraVar3 = "";
    public String ExtraVar4 = "";
    public String ExtraVar5 = "";
    public String ExtraVar6 = "";
}
