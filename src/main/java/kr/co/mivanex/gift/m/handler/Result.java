package kr.co.mivanex.gift.m.handler;

//응답값의 소스 구조 선언
public class Result{
    String authNo;
}
