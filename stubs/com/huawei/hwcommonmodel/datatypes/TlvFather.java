// Stand-in for the wear SDK's common model (not served): a TLV level, its plain TLVs and its nested levels.
package com.huawei.hwcommonmodel.datatypes;

import java.util.ArrayList;
import java.util.List;

public class TlvFather {
    private final List<Tlv> tlvList = new ArrayList<>();
    private final List<TlvFather> tlvFatherList = new ArrayList<>();

    public List<Tlv> getTlvList() {
        return tlvList;
    }

    public List<TlvFather> getTlvFatherList() {
        return tlvFatherList;
    }
}
