/*
 * Plain holder of one purchase record's fields, set and read directly with no logic.
 */
package com.renlavel.android.catchloc.libs;

public class ChargeInfo {
	public String OrderID;
	public String Price;
	public int Amount; // 수량
	public int Bonus;
	public int Balance;
	public long BuyDate; // 구매일
	public String BillingID;
	public int DiscountRate;
	public int DisplayPrice;

}
