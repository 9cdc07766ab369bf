/*
 * Sends Wi-Fi credentials as a played sound signal. config stops any earlier playback, turns the
 * hex ssid into bytes, sets a fixed frequency table on the shared VoicePlayer, then encodes and
 * plays the bytes with the password; configCancel only stops playback.
 */
package com.dralenex.camera;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class CameraConfig {
    private static VoicePlayer voiceplayer;

    public static boolean configCancel() {
        if (null != voiceplayer) {
            voiceplayer.stop();
        }
        return true;
    }

    public static boolean config(String ssid, String password) {
        if (null != voiceplayer) {
            voiceplayer.stop();
        }
        if (null == voiceplayer) {
            voiceplayer = new VoicePlayer();
        }

        if (ssid == null || ssid.length() == 0 || password == null || password.length() == 0) {
            return false;
        }
        // Colons are stripped first, so "A1:B2" becomes "A1B2" and then the bytes 0xA1, 0xB2.
        byte[] macByte = HexString2Bytes(ssid.replace(":", ""));
        if (macByte == null) {
            return false;
        }

        int freqStart = 6500;
        // Nineteen entries 200 apart: 6500, 6700, up to 6500 + 18 * 200 = 10100.
        int freqCount = 18 + 1;
        int[] freqs = new int[freqCount];
        freqs[0] = freqStart;
        for (int i = 0; i < freqCount - 1; i++) {
            freqs[i + 1] = freqs[i] + 200;
        }
        voiceplayer.setFreqs(freqs);

        byte[] passwordBuf = DataEncoder.encodeMacWiFi(macByte, password.trim());
        voiceplayer.play(passwordBuf, 5, 3000);

        return true;
    }

    private static byte[] HexString2Bytes(String src) {
        // Two characters make one byte, so an odd trailing character is dropped; a non-hex
        // character makes Byte.decode throw NumberFormatException.
        byte[] ret = new byte[src.length() / 2];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < src.length() / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        // The first digit goes into the top nibble and is combined with the second: '3','A' gives
        // 0x30 ^ 0x0A = 0x3A.
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }
}
