/*
 * Checks EncryptStrategyGeneral's frame encryption under Robolectric. It covers which stored or
 * live key is picked, the IV counter, how work keys are read from preferences, and when received
 * data is refused. Each test encrypts the fixed command in place and splits the result into TLVs
 * after the two-byte header. The ciphertext is then decrypted independently with EncryptUtil, and
 * decryptReceiveData must give the original frame back. Every test uses its own identify, so keys
 * and counters cached by one test do not affect another.
 */
package com.huawei.devicesdk.connect.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.dataaccess.EncryptUtil;
import com.huawei.devicesdk.entity.CommandMessage;
import com.huawei.devicesdk.hichain.HiChainAuthManager;
import com.huawei.devicesdk.hichain.HiChainKeyProvider;
import com.huawei.devicesdk.util.SharePreferenceUtil;
import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwcommonmodel.utils.TlvUtils;
import com.huawei.hwencryptmodel.KeyStoreUtils;
import com.zentavel.training.app.example.ServiceSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptStrategyGeneralTest {
    /**
     * Two header bytes followed by the payload 010101, which is what every decryption must yield.
     */
    private static final String COMMAND = "0701010101";

    @Before
    public void start() {
        ServiceSide.start();
    }

    private static byte[] encrypt(String identify) {
        CommandMessage message = new CommandMessage();
        message.setCommand(HEXUtils.hexToBytes(COMMAND));
        // encrypt reports true even when no key exists, and rewrites the message's command bytes
        // in place; the returned array is the framed result.
        assertTrue(EncryptStrategyGeneral.encrypt(message, identify));
        return message.getCommand();
    }

    /** The TLVs after the header by tag: flag 7C, IV 7D, ciphertext 7E. */
    private static Map<String, String> tlvs(byte[] sent) throws Exception {
        Map<String, String> byTag = new HashMap<>();
        // substring(4) drops the two header bytes, written as four hex chars; a repeated tag keeps
        // its last value.
        for (Tlv tlv : new TlvUtils().builderTlvList(HEXUtils.byteToHex(sent).substring(4)).getTlvList()) {
            byTag.put(tlv.getTag(), tlv.getValue());
        }
        return byTag;
    }

    private static String newKey() {
        // 16 random bytes, 32 hex chars.
        return HEXUtils.byteToHex(EncryptUtil.generateRandomBytes(16));
    }

    private static void storeSealed(String identify, String key) {
        // Stores the key in the version 1 JSON form, sealed with KeyStoreUtils, which getWorkKey
        // has to unseal.
        SharePreferenceUtil.saveIdentifyKeyToSharedPreferences(identify,
            "{\"version\":1,\"encryptData\":\"" + KeyStoreUtils.encrypt(HEXUtils.hexToBytes(key)) + "\"}");
    }

    @Test
    public void eachKeySourceRoundTripsInTheOrderTheCodePicksIt() throws Exception {
        String id = "AA:BB:CC:DD:EE:31";
        String[] keys = {newKey(), newKey(), newKey(), newKey()};
        // added from the lowest priority up, so each new source must be the one used; type 2 once a provider key exists
        Runnable[] sources = {() -> storeSealed(id, keys[0]),
            () -> HiChainKeyProvider.getInstance().setKey(id, keys[1]), () -> EncryptUtil.setDeviceKey(id, keys[2]),
            () -> HiChainAuthManager.getInstance().setSessionKey(id, keys[3])};
        // Decryption type for each step: 1 while only the stored key exists, 2 from the provider
        // key on.
        int[] types = {1, 2, 2, 2};
        for (int i = 0; i < sources.length; i++) {
            // Sources accumulate, so step i checks that keys[i] now wins over all earlier ones.
            sources[i].run();
            byte[] sent = encrypt(id);
            Map<String, String> tlvs = tlvs(sent);
            assertEquals("01", tlvs.get("7C"));
            // Decrypts the ciphertext with the expected key and the sent IV; getting 010101 proves
            // that key and that type were used.
            assertEquals("010101", HEXUtils.byteToHex(EncryptUtil.decrypt(types[i], HEXUtils.hexToBytes(tlvs.get("7E")),
                HEXUtils.hexToBytes(keys[i]), HEXUtils.hexToBytes(tlvs.get("7D")))));
            // decryptReceiveData must restore the full frame, header included.
            assertEquals(COMMAND, HEXUtils.byteToHex(EncryptStrategyGeneral.decryptReceiveData(sent, id)));
        }
    }

    @Test
    public void deviceWithNoKeyNeverGetsThePlainCommandMarkedEncrypted() throws Exception {
        Map<String, String> tlvs = tlvs(encrypt("AA:BB:CC:DD:EE:36"));
        // With no key the frame still carries the encrypted flag but an empty ciphertext, so the
        // plain payload is never sent under that flag.
        assertEquals("01", tlvs.get("7C"));
        assertEquals("", tlvs.get("7E"));
    }

    @Test
    public void baseCounterEndsTheIvStepsBackAndIsCleared() throws Exception {
        String id = "AA:BB:CC:DD:EE:32";
        EncryptUtil.setDeviceKey(id, newKey());
        EncryptStrategyGeneral.setEncryptBaseCounter(id, 5);
        // Counter 5 gives an IV ending in 00000006: the counter is advanced before use and fills
        // the IV's last four bytes.
        assertTrue(tlvs(encrypt(id)).get("7D").endsWith("00000006"));
        // After the send the counter is 6; updateBaseCount steps it back, so the next IV repeats
        // 00000006 and the reply still decrypts.
        EncryptStrategyGeneral.updateBaseCount(id);
        byte[] sent = encrypt(id);
        assertTrue(tlvs(sent).get("7D").endsWith("00000006"));
        assertEquals(COMMAND, HEXUtils.byteToHex(EncryptStrategyGeneral.decryptReceiveData(sent, id)));
        // At the largest unsigned 32-bit value the IV carries FFFFFFFF, and the stored counter
        // then wraps to 1 instead of overflowing.
        EncryptStrategyGeneral.setEncryptBaseCounter(id, 4294967295L);
        assertTrue(tlvs(encrypt(id)).get("7D").endsWith("FFFFFFFF"));
        assertEquals(Long.valueOf(1), EncryptStrategyGeneral.baseCounters.get(id));
        // Clearing drops the counter along with the key.
        EncryptStrategyGeneral.clearCounterAndKey(id);
        assertFalse(EncryptStrategyGeneral.isHaveBaseCounter(id));
    }

    @Test
    public void storedWorkKeyIsReadInBothFormsAndReadAgainAfterClearing() {
        String id = "AA:BB:CC:DD:EE:33";
        String key = newKey();
        storeSealed(id, key);
        // The sealed form is unsealed back to the same hex key.
        assertEquals(key, EncryptStrategyGeneral.getWorkKey(id));
        // Clearing empties the workKeys cache, so the next read must come from preferences again.
        EncryptStrategyGeneral.clearCounterAndKey(id);
        assertFalse(EncryptStrategyGeneral.workKeys.containsKey(id));
        assertEquals(key, EncryptStrategyGeneral.getWorkKey(id));
        String older = "AA:BB:CC:DD:EE:34";
        // The older form, built by ServiceSide for this identify, decodes to the same key.
        SharePreferenceUtil.saveIdentifyKeyToSharedPreferences(older,
            ServiceSide.olderHexForm(older, HEXUtils.hexToBytes(key)));
        assertEquals(key, EncryptStrategyGeneral.getWorkKey(older));
    }

    @Test
    public void dataNotMarkedEncryptedGivesNull() {
        String id = "AA:BB:CC:DD:EE:35";
        EncryptUtil.setDeviceKey(id, newKey());
        // A 7C flag of 00 marks the data as plain, and a frame with no 7C tag is plain too; both
        // give null instead of bytes.
        assertNull(EncryptStrategyGeneral.decryptReceiveData(HEXUtils.hexToBytes("07017C0100"), id));
        assertNull(EncryptStrategyGeneral.decryptReceiveData(HEXUtils.hexToBytes(COMMAND), id));
    }
}
