/*
 * Describes one downloadable file as received in JSON. Four keys are upper-case and mapped onto
 * lower-case fields (FILE_NM to file_nm, for example), while noti_type and url keep their names.
 * The getters and setters give plain access to each field, and toString prints them all with url
 * first.
 */
package kr.co.mivanex.gift.m.model.vo;

import com.google.gson.annotations.SerializedName;

public class DownloadFileVo {

    /**
     * FILE_NM: string
     * C_CD: string
     * FILE_NO: string
     * SEQ_NO: string
     * noti_type: string
     * url: string
     * */

    @SerializedName("FILE_NM")
    private String file_nm;

    @SerializedName("C_CD")
    private String c_cd;

    @SerializedName("FILE_NO")
    private String file_no;

    @SerializedName("SEQ_NO")
    private String seq_no;

    @SerializedName("noti_type")
    private String noti_type;

    @SerializedName("url")
    private String url;

    public String getFile_nm() {
        return file_nm;
    }

    public void setFile_nm(String file_nm) {
        this.file_nm = file_nm;
    }

    public String getC_cd() {
        return c_cd;
    }

    public void setC_cd(String c_cd) {
        this.c_cd = c_cd;
    }

    public String getFile_no() {
        return file_no;
    }

    public void setFile_no(String file_no) {
        this.file_no = file_no;
    }

    public String getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(String seq_no) {
        this.seq_no = seq_no;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "DownloadFileVo{" +
                "url='" + url + '\'' +
                ", file_nm='" + file_nm + '\'' +
                ", c_cd='" + c_cd + '\'' +
                ", file_no='" + file_no + '\'' +
                ", seq_no='" + seq_no + '\'' +
                ", noti_type='" + noti_type + '\'' +
                '}';
    }
}
