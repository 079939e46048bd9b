package abs.itemdispense.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The password as it is sent to the server: Base64 (no line breaks) of the SHA-256 digest of its
 * UTF-8 bytes. The server compares it with the same digest of the password it keeps.
 */
public final class ABSCripto {

    private ABSCripto() {
    }

    public static String encryptPassword(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
