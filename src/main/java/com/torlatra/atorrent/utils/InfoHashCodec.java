package com.torlatra.atorrent.utils;

/**
 * Text forms of a download's info hash and id.
 */
public final class InfoHashCodec {

    private InfoHashCodec() {
    }

    /**
     * Two lower-case hex digits a byte, so a 20-byte hash gives 40 characters.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * The bytes of a hex string such as toHexString writes, in either case.
     */
    public static byte[] fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The id as the preferences key it is saved under, which DownloadInfo parses back.
     */
    public static String idToString(int id) {
        return String.valueOf(id);
    }
}
