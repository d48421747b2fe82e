/*
 * Holds one debug menu entry: the title to show and the listener to call when that entry is
 * picked.
 */
package kr.co.mivanex.gift.m.model;

import kr.co.mivanex.gift.m.manager.GPDebugManager;

public class GPDebugData {

    public String title; // 메뉴 타이틀
    public GPDebugManager.GPDebugListener listener; // 메뉴 선택 시 리스너

    public  GPDebugData(String title, GPDebugManager.GPDebugListener listener){
        this.title = title;
        this.listener = listener;
    }
}
