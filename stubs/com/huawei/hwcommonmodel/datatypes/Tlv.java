// Stand-in for the wear SDK's common model (not served): one TLV, tag and value in hex.
package com.huawei.hwcommonmodel.datatypes;

public class Tlv {
    private final String tag;
    private final String value;

    public Tlv(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
