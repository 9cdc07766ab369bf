package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

    /**
     * The bytes sent to a camera: the MAC (BSSID) bytes, then the password's UTF-8 bytes.
     */
    public static byte[] encodeMacWiFi(byte[] mac, String password) {
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        // There is no length or separator, so the password starts right at mac.length; e.g. 6 + 8
        // = 14 bytes for an 8-byte password.
        byte[] data = new byte[mac.length + passwordBytes.length];
        System.arraycopy(mac, 0, data, 0, mac.length);
        System.arraycopy(passwordBytes, 0, data, mac.length, passwordBytes.length);
        return data;
    }
}
