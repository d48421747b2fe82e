/*
 * Parses an app version check reply into two VersionData blocks, one per platform, plus a hash
 * flag and an extra info payload. The android and ios blocks share the same shape, and each
 * carries the latest version string, the store URL and whether a warning or a forced update
 * applies. Info wraps the gnb data, but the info field itself is declared as Object.
 */
package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

import kr.co.mivanex.gift.m.model.vo.GnbInfoVo;

public class VersionResponseVo extends APIResponse{


    @SerializedName("hash_flag")
    private boolean hash_flag;

    /**
     * Because the declared type is Object, Gson parses this key into its generic map, list or
     * primitive form rather than into Info; only setInfo stores an actual Info instance.
     */
    @SerializedName("info")
    private Object info;

    @SerializedName("android")
    private VersionData android;

    @SerializedName("ios")
    private VersionData ios;

    /**
     * Named get rather than is, unlike the boolean getters in VersionData.
     */
    public boolean getHash_flag() {
        return hash_flag;
    }

    public void setHash_flag(boolean hash_flag) {
        this.hash_flag = hash_flag;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public VersionData getAndroid() {
        return android;
    }

    public void setAndroid(VersionData android) {
        this.android = android;
    }

    public VersionData getIos() {
        return ios;
    }

    public void setIos(VersionData ios) {
        this.ios = ios;
    }

    @Override
    public String toString() {
        // A null info prints as an empty string instead of "null", while null platform blocks
        // still print "null".
        return "VersionResponseVo{" +
                "android=" + android +
                ", ios=" + ios +
                ", info=" + (info == null ? "" : info.toString()) +
                ", hash_flag=" + hash_flag +
                '}';
    }

    /**
     * Version details for one platform; the same class is used for both the "android" and "ios"
     * keys.
     */
    public static class VersionData{

        @SerializedName("show_warn")
        private boolean show_warn;

        @SerializedName("app_url")
        private String app_url;

        @SerializedName("is_force")
        private boolean is_force;

        @SerializedName("version")
        private String version;

        public boolean isIs_force() {
            return is_force;
        }

        public void setIs_force(boolean is_force) {
            this.is_force = is_force;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public boolean isShow_warn() {
            return show_warn;
        }

        public void setShow_warn(boolean show_warn) {
            this.show_warn = show_warn;
        }

        public String getApp_url() {
            return app_url;
        }

        public void setApp_url(String app_url) {
            this.app_url = app_url;
        }

        @Override
        public String toString() {
            return "VersionData{" +
                    "show_warn=" + show_warn +
                    ", app_url='" + app_url + '\'' +
                    ", is_force=" + is_force +
                    ", version=" + version +
                    '}';
        }
    }

    /**
     * Shape of the info payload: a single "gnb" object parsed into GnbInfoVo.
     */
    public static class Info{

        @SerializedName("gnb")
        private GnbInfoVo gnb;

        public GnbInfoVo getGnb() {
            return gnb;
        }

        public void setGnb(GnbInfoVo gnb) {
            this.gnb = gnb;
        }

        @Override
        public String toString() {
            // Prints an empty string for a missing gnb, matching how the outer toString handles a
            // null info.
            return "Info{" +
                    "gnb=" + (gnb == null ? "" : gnb.toString()) +
                    '}';
        }
    }
}
