// Stand-in for the wear SDK's data access crypto (not served): random bytes, AES with javax.crypto, key
// derivation, the devices' own keys and which devices get their key from the key provider.
package com.huawei.dataaccess;

import com.huawei.devicesdk.hichain.HiChainKeyProvider;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.hwcommonmodel.utils.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {
    /** The stand-in's own root key material: derived keys are HMAC-SHA256 under it. */
    private static final byte[] ROOT_KEY = "wear service stand-in root key".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> DEVICE_KEYS = new ConcurrentHashMap<>();

    private EncryptUtil() {
    }

    public static String fuzzyIdentify(String identify) {
        return CommonUtil.fuzzyData(identify);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static boolean hasDeviceKey(String identify) {
        return identify != null && DEVICE_KEYS.containsKey(identify);
    }

    /** The device's own key (hex), or null. */
    public static String getDeviceKey(String identify) {
        return identify == null ? null : DEVICE_KEYS.get(identify);
    }

    /** Control: pairing stored the device's own key (hex); null forgets it. */
    public static void setDeviceKey(String identify, String key) {
        if (key == null) {
            DEVICE_KEYS.remove(identify);
        } else {
            DEVICE_KEYS.put(identify, key);
        }
    }

    /** The key provider holds a key for the device. */
    public static boolean isKeyProviderDevice(String identify) {
        return HiChainKeyProvider.getInstance().getKey(identify) != null;
    }

    /** Cipher type 1: AES-CBC with PKCS#5 padding; type 2: AES-GCM with a 128-bit tag. Null on any failure. */
    public static byte[] encrypt(int type, byte[] data, byte[] key, byte[] iv) {
        return crypt(Cipher.ENCRYPT_MODE, type, data, key, iv);
    }

    public static byte[] decrypt(int type, byte[] data, byte[] key, byte[] iv) {
        return crypt(Cipher.DECRYPT_MODE, type, data, key, iv);
    }

    private static byte[] crypt(int mode, int type, byte[] data, byte[] key, byte[] iv) {
        if (type != 1 && type != 2) {
            LogUtil.error("EncryptUtil", "unknown cipher type ", type);
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(type == 1 ? "AES/CBC/PKCS5Padding" : "AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"),
                type == 1 ? new IvParameterSpec(iv) : new GCMParameterSpec(128, iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.error("EncryptUtil", "crypt failed: ", e.getClass().getSimpleName());
            return null;
        }
    }

    /** A 16-byte AES key derived from the material (which may be empty). */
    public static byte[] deriveKey(byte[] material) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ROOT_KEY, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(material), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
