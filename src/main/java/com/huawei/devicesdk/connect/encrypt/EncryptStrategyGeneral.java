/*
 * Frames and unframes encrypted device commands and keeps the per-device state they depend on.
 * encrypt keeps the first two command bytes as a clear header and replaces the rest with three
 * TLVs: an encryption flag, a random IV that may carry a per-device counter in its last four
 * bytes, and the ciphertext. decryptReceiveData reverses this for incoming bytes. Both pick a key
 * in the same order: HiChain session key, stored device key, key provider key, then a work key.
 * getWorkKey decrypts work keys from stored key strings and caches them in workKeys, while
 * baseCounters holds counters set by setEncryptBaseCounter, advanced by encrypt and stepped back
 * by updateBaseCount.
 */
package com.huawei.devicesdk.connect.encrypt;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.json.JsonSanitizer;
import com.huawei.dataaccess.EncryptUtil;
import com.huawei.devicesdk.entity.CommandMessage;
import com.huawei.devicesdk.hichain.HiChainAuthManager;
import com.huawei.devicesdk.hichain.HiChainDeviceChecker;
import com.huawei.devicesdk.hichain.HiChainKeyProvider;
import com.huawei.devicesdk.util.CollectionUtils;
import com.huawei.devicesdk.util.SharePreferenceUtil;
import com.huawei.haf.common.log.LogUtil;
import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.datatypes.TlvException;
import com.huawei.hwcommonmodel.utils.CommonUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwcommonmodel.utils.TlvUtils;
import com.huawei.hwencryptmodel.KeyStoreUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加解密工具类。
 */
@Keep
public class EncryptStrategyGeneral {
    private static final String TAG = "EncryptStrategyGeneral";
    /**
     * Per-device counter keyed by identify; setEncryptBaseCounter accepts only positive values,
     * and encrypt advances the entry on each call while it is nonzero.
     */
    @Keep
    public static ConcurrentHashMap<String, Long> baseCounters = new ConcurrentHashMap<>(16);

    /**
     * Stored key strings keyed by identify, read first by getKey before it falls back to
     * SharedPreferences; a plain HashMap, unlike the two concurrent maps beside it.
     */
    @Keep
    public static Map<String, String> identifyKeys = new HashMap<>(4);

    /**
     * Cache of decrypted work keys as hex strings, filled by getWorkKey only with non-empty values
     * and cleared per device by clearCounterAndKey.
     */
    @Keep
    public static Map<String, String> workKeys = new ConcurrentHashMap<>(4);

    /**
     * Drops the counter and the cached work key for one device, so the next encrypt embeds no
     * counter until one is set again and the next getWorkKey decrypts the stored key afresh;
     * identifyKeys and SharedPreferences are left as they are.
     */
    @Keep
    public static void clearCounterAndKey(String identify) {
        LogUtil.i(TAG, "clearCounterAndKey ", EncryptUtil.fuzzyIdentify(identify));
        if (TextUtils.isEmpty(identify)) {
            LogUtil.e(TAG, "identify is empty in clearCounterAndKey.");
            return;
        }
        baseCounters.remove(identify);
        workKeys.remove(identify);
    }

    @Keep
    public static boolean isHaveBaseCounter(String identify) {
        if (TextUtils.isEmpty(identify)) {
            LogUtil.e(TAG, "identify is empty in isHaveBaseCounter.");
            return false;
        }
        return baseCounters.containsKey(identify);
    }

    @Keep
    public static void setEncryptBaseCounter(String identify, long baseCount) {
        // Zero and negative counters are rejected here, so a stored 0 can only come from
        // updateBaseCount.
        if (TextUtils.isEmpty(identify) || baseCount <= 0) {
            LogUtil.e(TAG, "identify is empty or baseCount is invalid in setEncryptBaseCounter.");
            return;
        }
        baseCounters.put(identify, baseCount);
    }

    /**
     * Steps a device's counter back by one and stops at 0; a device with no counter does not get
     * one created. For example 3 becomes 2, and 0 stays 0.
     */
    @Keep
    public static void updateBaseCount(String identify) {
        LogUtil.i(TAG, "enter updateBaseCount().");
        if (EncryptUtil.isEmpty(identify)) {
            LogUtil.e(TAG, "deviceIdentify is empty in updateBaseCount.");
            return;
        }
        Long baseCount = baseCounters.get(identify);
        if (baseCount != null) {
            LogUtil.i(TAG, "before-baseCount: ", baseCount);
            if (baseCount != 0) {
                --baseCount;
            }
            baseCounters.put(identify, baseCount);
            LogUtil.i(TAG, "after-baseCount: ", baseCount);
        }
    }

    /**
     * Rewrites the message's command in place and returns true. It returns false and leaves the
     * command unchanged when identify is empty, the command has fewer than two bytes, no IV can be
     * generated or the cipher returns null. message itself must not be null, since it is
     * dereferenced.
     */
    @Keep
    public static boolean encrypt(CommandMessage message, String identify) {
        boolean checkParams = true;
        if (EncryptUtil.isEmpty(identify)) {
            LogUtil.e(TAG, "message is null or deviceIdentify is empty in encrypt.");
            checkParams = false;
        } else if (message.getCommand() == null || message.getCommand().length < 2) {
            LogUtil.e(TAG, "command is invalid in encrypt.");
            checkParams = false;
        }

        if (!checkParams) {
            return false;
        }

        // The first two bytes stay in clear as a header and only the remainder is encrypted; a
        // two-byte command gives an empty body.
        byte[] start = new byte[2];
        byte[] end = new byte[message.getCommand().length - 2];
        System.arraycopy(message.getCommand(), 0, start, 0, 2);
        System.arraycopy(message.getCommand(), 2, end, 0, end.length);

        // 生成随机向量IV
        int ivLen = 16;
        byte[] randomIv = EncryptUtil.generateRandomBytes(ivLen);
        if (randomIv == null || randomIv.length == 0) {
            LogUtil.e(TAG, "randomIv is null in encrypt.");
            return false;
        }

        // The counter is embedded only when one is set and nonzero. A counter that
        // updateBaseCount has decremented to 0 turns this off, leaving the IV fully random.
        Long storedCount = baseCounters.get(identify);
        if (storedCount != null) {
            long baseCount = storedCount;
            if (baseCount != 0) {
                // 4294967295 is the largest unsigned 32-bit value. When it is reached, the stored
                // counter restarts at 1 while this call still embeds 4294967295. In every other
                // case a stored 7, for example, is stored as 8 and 8 is embedded.
                if (baseCount == 4294967295L) {
                    baseCounters.put(identify, 1L);
                } else {
                    baseCount += 1L;
                    baseCounters.put(identify, baseCount);
                }

                // 新IV BaseCount设置
                String baseCountTransfer = HEXUtils.int2Uint32Hex(baseCount);
                byte[] baseCountByte = HEXUtils.hexToBytes(baseCountTransfer);
                // The counter bytes overwrite IV positions 12 to 15, so the first twelve bytes
                // stay random; a conversion that does not yield exactly four bytes leaves the
                // whole IV random.
                if (baseCountByte.length == 4 && randomIv.length == 16) {
                    for (int i = 0; i < 4; i++) {
                        randomIv[i + 12] = baseCountByte[i];
                    }
                }
            }
        }

        // 加密命令
        byte[] dataEncrypt = end;

        String key;
        // decryptReceiveData repeats this key order, so both directions use the same key for a
        // device.
        if (HiChainDeviceChecker.isHiChainDevice(identify)) {
            key = HiChainAuthManager.getInstance().getSessionKey(identify);
        } else if (EncryptUtil.hasDeviceKey(identify)) {
            key = EncryptUtil.getDeviceKey(identify);
        } else if (EncryptUtil.isKeyProviderDevice(identify)) {
            key = HiChainKeyProvider.getInstance().getKey(identify);
        } else {
            key = getWorkKey(identify);
            if (TextUtils.isEmpty(key)) {
                // When no work key can be produced, an empty key string is written to
                // SharedPreferences for this device.
                SharePreferenceUtil.saveIdentifyKeyToSharedPreferences(identify, "");
            }
        }

        // With no key (null or empty) no body is sent, never the plain command under the encrypted flag.
        if (TextUtils.isEmpty(key)) {
            dataEncrypt = new byte[0];
            LogUtil.e(TAG, "key is empty in encryptDataContent.");
        } else {
            if (!TextUtils.isEmpty(key)) {
                int encryptType = 1;
                // Key provider devices use cipher type 2 and all others use type 1;
                // decryptReceiveData chooses its type by the same check. A HiChain device that is
                // also a key provider gets type 2 with its session key.
                if (EncryptUtil.isKeyProviderDevice(identify)) {
                    encryptType = 2;
                }
                LogUtil.i(TAG, "encrypt by ", encryptType);
                dataEncrypt = EncryptUtil.encrypt(encryptType, end, HEXUtils.hexToBytes(key), randomIv);
            }
            LogUtil.i(TAG, "encryptTLVs After encrypt result:", HEXUtils.byteToHex(dataEncrypt), " mDevice: ",
                CommonUtil.fuzzyData(identify));
        }

        if (dataEncrypt == null) {
            LogUtil.e(TAG, "dataEncrypt is null in encrypt.");
            return false;
        }

        // 加密数据生成Tlv数据
        String templateTag = HEXUtils.intToHex(124);
        String templateLength = HEXUtils.intToHex(1);
        String encryptFlag = HEXUtils.intToHex(1);
        templateTag += templateLength + encryptFlag;

        // IV初始化向量tlv
        // IV初始化向量tag：一个字节，指令为：125tag
        String randomIvTlv = null;
        String strIv = HEXUtils.byteToHex(randomIv);
        if (strIv == null) {
            LogUtil.e(TAG, "strIv is null in getRandomIvTlv.");
        } else {
            String indexTag = HEXUtils.intToHex(125);
            // The length is the IV's byte count, half its hex length, which is 16 for the IV built
            // above.
            String ivLengthHex = HEXUtils.intToHex(strIv.length() / 2);
            randomIvTlv = indexTag + ivLengthHex + strIv;
        }

        // 加密数据
        String encryptDataTlv = null;
        String encryptedHex = HEXUtils.byteToHex(dataEncrypt);
        if (encryptedHex == null) {
            LogUtil.e(TAG, "encryptDataTlv is null in getEncryptDataTlv.");
        } else {
            // The data length is formatted by getTotalLengthHex rather than intToHex as for the
            // flag and IV; 20 bytes of ciphertext, for example, give 40 hex characters and a
            // dataLength of 20.
            int dataLength = encryptedHex.length() / 2;
            String strLength = HEXUtils.getTotalLengthHex(dataLength);
            encryptDataTlv = HEXUtils.intToHex(126);
            encryptDataTlv += strLength;
            encryptDataTlv += encryptedHex;
        }
        // Final layout: clear header, flag TLV, IV TLV and data TLV, joined as hex and converted
        // back to bytes.
        message.setCommand(HEXUtils.hexToBytes(HEXUtils.byteToHex(start) + templateTag + randomIvTlv + encryptDataTlv));
        return true;
    }

    /**
     * Returns the two header bytes of command followed by the plaintext. It returns null when an
     * input is null, the TLVs cannot be parsed, the flag is not 1, the IV or data is missing, no
     * key is found or decryption yields nothing, so a null result also covers frames that were
     * never encrypted.
     */
    @Keep
    public static byte[] decryptReceiveData(byte[] command, String identify) {
        byte[] decryptData;
        if (identify == null || command == null) {
            LogUtil
                .e(TAG, "identify or dataContent is null in decryptReceiveData.");
            return null;
        }

        String dataStrInfo = HEXUtils.byteToHex(command);
        String tlvStrInfo = null;
        // Four hex characters are the two header bytes, so a command of two bytes or fewer has no
        // TLV part and ends in null below.
        if (dataStrInfo.length() <= 4) {
            LogUtil.e(TAG, "dataStrInfo len invalid in getStringDataInfo .");
        } else {
            tlvStrInfo = dataStrInfo.substring(4);
        }

        // Parse errors leave this list empty, and the check just below turns that into a null
        // result instead of an exception.
        List<Tlv> tlvList = Collections.emptyList();
        if (tlvStrInfo == null) {
            LogUtil.e(TAG, "tlvStrInfo is null in parseDataToTlvList.");
        } else {
            TlvUtils tlvUtils = new TlvUtils();
            try {
                tlvList = tlvUtils.builderTlvList(tlvStrInfo).getTlvList();
            } catch (TlvException e) {
                LogUtil.e(TAG, "TlvException in parseDataToTlvList.");
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "NumberFormatException in parseDataToTlvList.");
            }
        }
        if (CollectionUtils.isEmpty(tlvList)) {
            LogUtil.e(TAG, "tlvList is empty in decryptReceiveData.");
            return null;
        }

        String iv = "";
        String encryptData = "";
        int enFlag = 0;
        // Tags other than 124, 125 and 126 are skipped; if a tag repeats, its last value wins.
        for (Tlv tlv : tlvList) {
            final int flagTag = 124;
            final int ivTag = 125;
            final int dataTag = 126;
            switch (CommonUtil.parseIntByRadix(tlv.getTag())) {
                case flagTag:
                    enFlag = CommonUtil.parseIntByRadix(tlv.getValue());
                    break;
                case ivTag:
                    iv = tlv.getValue();
                    break;
                case dataTag:
                    encryptData = tlv.getValue();
                    break;
                default:
                    break;
            }
        }

        if (enFlag == 1) {
            if (TextUtils.isEmpty(iv) || TextUtils.isEmpty(encryptData)) {
                LogUtil.w(TAG, "Encrypt data is incorrect.");
                decryptData = null;
            } else {
                String key;
                if (HiChainDeviceChecker.isHiChainDevice(identify)) {
                    key = HiChainAuthManager.getInstance().getSessionKey(identify);
                } else if (EncryptUtil.hasDeviceKey(identify)) {
                    key = EncryptUtil.getDeviceKey(identify);
                } else if (EncryptUtil.isKeyProviderDevice(identify)) {
                    key = HiChainKeyProvider.getInstance().getKey(identify);
                } else {
                    key = getWorkKey(identify);
                }
                if (TextUtils.isEmpty(key)) {
                    LogUtil.i(TAG, "key is not incorrect.");
                    decryptData = null;
                } else {
                    int decryptType = 1;
                    if (EncryptUtil.isKeyProviderDevice(identify)) {
                        decryptType = 2;
                    }
                    LogUtil.i(TAG, "decrypt by ", decryptType);
                    byte[] data = EncryptUtil.decrypt(decryptType, HEXUtils.hexToBytes(encryptData),
                        HEXUtils.hexToBytes(key), HEXUtils.hexToBytes(iv));
                    if (data != null) {
                        // The original header bytes are put back in front, matching the frame
                        // shape encrypt started from.
                        decryptData = new byte[data.length + 2];
                        decryptData[0] = command[0];
                        decryptData[1] = command[1];
                        System.arraycopy(data, 0, decryptData, 2, data.length);
                    } else {
                        decryptData = null;
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "decryptReceiveData is not need decrypt.");
            return null;
        }

        if (decryptData == null || decryptData.length == 0) {
            LogUtil.e(TAG, "decryptData is invalid in decryptReceiveData.");
            return null;
        }
        return decryptData;
    }

    /**
     * Returns the stored key string for a device, preferring a non-empty entry in identifyKeys
     * over SharedPreferences; a null or empty id is returned as it is.
     */
    @Keep
    public static String getKey(String id) {
        if (TextUtils.isEmpty(id)) {
            LogUtil.e(TAG, "id is empty in getKey.");
            return id;
        }
        if (TextUtils.isEmpty(identifyKeys.get(id))) {
            return SharePreferenceUtil.getIdentifyKeyFromSharedPreferences(id);
        } else {
            return identifyKeys.get(id);
        }
    }

    /**
     * Produces the hex work key for a device and checks the workKeys cache first. A stored key
     * that parses as EncryptData with version 1 is decrypted through KeyStoreUtils, while any
     * other JSON, or text Gson rejects, goes through decryptKeyData. Returns null when the stored
     * key is null and an empty string when it is empty.
     */
    @Keep
    public static String getWorkKey(String identify) {
        if (TextUtils.isEmpty(identify)) {
            LogUtil.e(TAG, "identify is empty in getWorkKey.");
            return null;
        }

        String workKey = workKeys.get(identify);
        if (!TextUtils.isEmpty(workKey)) {
            return workKey;
        }
        String key = getKey(identify);
        if (key == null) {
            LogUtil.e(TAG, "key is null in getWorkKey.");
            return key;
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(identify)) {
            LogUtil.e(TAG, "encryptData or identify is empty in decryptWorkKey.");
            workKey = "";
        } else {
            try {
                Gson gson = new Gson();
                EncryptData encryptData = gson.fromJson(JsonSanitizer.sanitize(key), EncryptData.class);
                if (encryptData == null || encryptData.getVersion() != 1) {
                    workKey = decryptKeyData(key, identify);
                } else {
                    workKey = HEXUtils.byteToHex(KeyStoreUtils.decrypt(encryptData.getEncryptData()));
                    LogUtil.i(TAG, "decryptWorkKey byteToHex key");
                }
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, "low version key in decryptWorkKey.");
                workKey = decryptKeyData(key, identify);
            }
        }
        // Empty results are not cached, so a later call tries the stored key again.
        if (!TextUtils.isEmpty(workKey)) {
            workKeys.put(identify, workKey);
        }
        return workKey;
    }

    /**
     * Decodes a hex key string whose first 32 characters are a 16-byte IV and whose remainder is
     * ciphertext. The decryption key is rebuilt from identify, so the result depends on the device
     * identify passed in. Returns null when the input is 64 hex characters or shorter.
     */
    @Keep
    public static String decryptKeyData(String encryptKeyInfo, String identify) {
        String key = null;
        byte[] keyBytes = null;
        final int ivHexLength = 32;
        final int eleLen = 16;
        final int hexRadix = 16;
        final int offset = 6;
        // More than 64 hex characters are needed, so at least 33 ciphertext characters follow the
        // IV.
        if (encryptKeyInfo.length() <= eleLen * 4) {
            LogUtil.e(TAG, "key info is invalid in decryptVersion0.");
        } else {
            String iv = encryptKeyInfo.substring(0, ivHexLength);
            String encrypt = encryptKeyInfo.substring(ivHexLength);
            byte[] randIV = HEXUtils.hexToBytes(iv);
            if (TextUtils.isEmpty(encrypt)) {
                return null;
            }
            LogUtil.i(TAG, "decrypt before.");
            if (identify == null) {
                LogUtil.e(TAG, "identify is null in desEncrypt.");
            } else {
                // Colons are removed and four '0' characters are appended before the text is
                // turned into bytes; a colon-separated 17-character MAC, for example, becomes 12
                // characters plus 4.
                String deviceMac = identify.replace(":", "");
                deviceMac += "0000";
                deviceMac = HEXUtils.stringToHex(deviceMac);
                byte[] arrayByte = HEXUtils.hexToBytes(deviceMac);
                if (randIV == null) {
                    LogUtil.e(TAG, "randIV is null in desEncrypt.");
                } else {
                    byte[] encryptStr = HEXUtils.hexToBytes(encrypt);
                    byte[] randKey = new byte[0];
                    LogUtil.i(TAG, "createKeyData() step1.");
                    // Deriving from an empty input gives the base material, and its length sets
                    // how many identify bytes must be available below.
                    byte[] keyData = EncryptUtil.deriveKey(randKey);
                    LogUtil.i(TAG, "createKeyData() step2.");
                    String keysHex = HEXUtils.byteToHex(keyData);
                    // 生成 C3 ，C3与key的长度相同。
                    byte[] keyDataOri = new byte[keyData.length];
                    if (keyDataOri.length == 0 || arrayByte.length == 0) {
                        LogUtil.i(TAG, "keydata len or C_3 len = 0.");
                    } else {
                        // Rejects a hex string with fewer than two characters per key byte, and
                        // identify bytes fewer than the key bytes; in either case keyBytes stays
                        // null.
                        if (keysHex.length() < (keyData.length - 1) * 2 + 2) {
                            LogUtil.e(TAG, "keysHex len invalid in createKeyData.");
                        } else if (arrayByte.length < keyData.length) {
                            LogUtil.e(TAG, "arrayByte len invalid in createKeyData.");
                        } else {
                            for (int i = 0; i < keyData.length; i++) {
                                try {
                                    String tmp = keysHex.substring(i * 2, 2 + i * 2);
                                    // Each key byte keeps only its top two bits, shifted down to
                                    // the range 0 to 3, before the XOR with the identify byte;
                                    // 0xC5 is 197, for example, and 197 >> 6 is 3. A byte that
                                    // fails to parse stays 0.
                                    keyDataOri[i] = (byte) ((Integer.parseInt(tmp, hexRadix) >> offset) ^ arrayByte[i]);
                                } catch (NumberFormatException e) {
                                    LogUtil.e(TAG, "NumberFormatException in createKeyData.");
                                }
                            }
                            LogUtil.i(TAG, "createKeyData() step3.");
                            keyBytes = EncryptUtil.deriveKey(keyDataOri);
                            LogUtil.i(TAG, "createKeyData() step4.");
                        }
                    }
                    // Cipher type 1 with the rebuilt key and the stored IV; the hex of the result
                    // is the work key.
                    byte[] data = EncryptUtil.decrypt(1, encryptStr, keyBytes, randIV);
                    key = HEXUtils.byteToHex(data);
                }
                LogUtil.i(TAG, "decrypt after.");
            }
        }
        return key;
    }
}
