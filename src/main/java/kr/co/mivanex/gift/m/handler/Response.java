package kr.co.mivanex.gift.m.handler;

//응답값 설정
public class Response {
    public String code;
    public String message;
    public Result result; //result 구조체의 member 를 public으로 선언
}
