/*
 * Checks the Android-free helpers. It covers digests of a fixed string, AES encryption that
 * depends only on key and input and fails with the wrong key, and JSON mapping that falls back to
 * defaults on bad input and pretty-prints with two-space indents.
 */
package com.lorsato.column;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorsato.column.model.JsonBean;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LibraryTest {
    /**
     * Reads the bytes as an unsigned big integer and zero-pads to two hex digits per byte, so
     * leading zero bytes survive: {0x00, 0x0f} formats with "%04x" as "000f".
     */
    private static String hex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }

    @Test
    public void digestsAreSha256AndMd5OfUtf8() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(CryptoUtil.sha256("abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(CryptoUtil.md5("abc")));
        assertNull(CryptoUtil.sha256(null));
    }

    @Test
    public void aesDecryptsOnlyWithTheSameKey() {
        byte[] plain = "score=10;coins=250".getBytes(StandardCharsets.UTF_8);
        byte[] secret = CryptoUtil.aesEncrypt(plain, "key-1");
        // The 18 plaintext bytes pad out to two 16-byte AES blocks, hence 32.
        assertEquals(32, secret.length);
        assertArrayEquals(plain, CryptoUtil.aesDecrypt(secret, "key-1"));
        // Encrypting again must give identical bytes, so the output depends only on key and input.
        assertArrayEquals(secret, CryptoUtil.aesEncrypt(plain, "key-1"));
        assertNull(CryptoUtil.aesDecrypt(secret, "key-2"));
        assertNull(CryptoUtil.aesEncrypt(plain, null));
        assertNull(CryptoUtil.aesDecrypt(null, "key-1"));
    }

    @Test
    public void jsonRoundTripsPrettyPrintsAndFallsBackToDefaults() {
        JsonBean.CLocRspInfo rsp = JsonUtil.fromJson("{\"lat\":1.5,\"lon\":-2,\"msg\":\"Gps\"}", JsonBean.CLocRspInfo.class);
        // lon was sent as -2, but the field is a double, so it serialises back as -2.0.
        assertEquals("{\"lat\":1.5,\"lon\":-2.0,\"msg\":\"Gps\"}", JsonUtil.toJson(rsp));
        assertEquals("", JsonUtil.fromJson("{broken", JsonBean.CEventInfo.class).name);
        // Integers come back as doubles (1 becomes 1.0), and each nesting level is indented two
        // spaces.
        assertEquals("{\n  \"ok\": 1.0,\n  \"list\": [\n    \"a\"\n  ]\n}", JsonUtil.reformatJson("{\"ok\":1,\"list\":[\"a\"]}"));
    }
}
