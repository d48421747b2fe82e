/*
 * Public shop item record: item and goods ids and types, name, description, image, links, price,
 * unit, valid days, package and status.
 */
package com.renlavel.android.catchloc.libs;

public class CatchLocShopInfo {
    public String BuyLink;
    public int GoodsSn;
    public String GoodsType;
    public String Image;
    public String InfoLink;
    public String ItemDesc;
    public String ItemName;
    public int ItemSn;
    public String ItemType;
    public String MyStatus;
    public String PackageInfo;
    public int Price;
    public String Remarks;
    public String Unit;
    public int ValidDay;
}
