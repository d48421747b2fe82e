package com.renlavel.android.catchloc.libs;

import java.util.ArrayList;

/**
 * 로그인 처리 데이터를 보관하는 클래스
 */
class LoginProcessData {

    /** 로그인 멤버 정보 */
    MemberInfo member = new MemberInfo();
    /** 회원 정보 */
    CatchLocMember catchLocMember = new CatchLocMember();
    /** 멤버 리스트 */
    ArrayList<MemberInfo> memberList = new ArrayList<>();
    /** 선택된 멤버 목록 */
    ArrayList<MemberInfo> selectedMembers = new ArrayList<>();
    /** 로그인 성공 여부 */
    boolean isLoggedIn = false;

}
