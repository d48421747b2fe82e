package kr.co.mivanex.gift.m;

/**
 * DataBinder 사용을 위한 처리
 */
public class BR {

    /**
     * Id 0 is the data binding value that stands for every bindable property.
     */
    public static final int _all = 0;
}
