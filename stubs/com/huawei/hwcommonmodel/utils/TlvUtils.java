// Stand-in for the wear SDK's common model (not served): TLV parsing.
package com.huawei.hwcommonmodel.utils;

import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.datatypes.TlvException;
import com.huawei.hwcommonmodel.datatypes.TlvFather;

/**
 * A TLV is a one-byte tag, a length (see {@link HEXUtils#getTotalLengthHex}) and that many bytes of
 * value. A tag with its high bit set holds nested TLVs.
 */
public class TlvUtils {

    public TlvFather builderTlvList(String hex) throws TlvException {
        TlvFather father = new TlvFather();
        int pos = 0;
        while (pos < hex.length()) {
            if (pos + 4 > hex.length()) {
                throw new TlvException("truncated tlv at " + pos);
            }
            String tag = hex.substring(pos, pos + 2);
            pos += 2;
            int length = 0;
            int lengthByte;
            do {
                if (pos + 2 > hex.length()) {
                    throw new TlvException("truncated length at " + pos);
                }
                lengthByte = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                length = length << 7 | lengthByte & 0x7F;
                pos += 2;
            } while ((lengthByte & 0x80) != 0);
            if (pos + length * 2 > hex.length()) {
                throw new TlvException("value of tag " + tag + " longer than the data");
            }
            String value = hex.substring(pos, pos + length * 2);
            pos += length * 2;
            if ((Integer.parseInt(tag, 16) & 0x80) != 0) {
                father.getTlvFatherList().add(builderTlvList(value));
            } else {
                father.getTlvList().add(new Tlv(tag, value));
            }
        }
        return father;
    }
}
