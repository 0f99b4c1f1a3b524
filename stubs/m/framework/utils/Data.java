// Stand-in, in this project, for the m.framework utility library (ShareSDK): data helpers.
package m.framework.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Data {

    private Data() {
    }

    /** Text form of the bytes: the lowercase hex MD5 digest; null for null. */
    public static String a(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
