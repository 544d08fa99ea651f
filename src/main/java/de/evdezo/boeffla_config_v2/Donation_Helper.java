package de.evdezo.boeffla_config_v2;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Donation_Helper {

    /**
     * The key must equal the first 12 lowercase hex digits of the MD5 below. The comparison is
     * case-sensitive, and null inputs throw.
     */
    public static boolean CheckKey(String donationEmail, String donationKey)
    {
        // initialize field
        String enteredEmail = donationEmail.trim();
        String enteredKey = donationKey.trim();
        String preKey = "bcbcbc";
        String tailKey = "tail";
        String encryptedKey;
        String encryptedKeyCut;
        boolean keyIsValid = true;

        // replace @ in email address
        String modEmail = enteredEmail.replace("@", "##+*");

        // the key is a MD5-sum in a special format build from the prekey, the modified email address and the tail
        String tmpString =  preKey + modEmail + tailKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(tmpString.getBytes());
            byte messageDigest[] = digest.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            // toString(16) drops leading zeros. For example, a digest starting with byte 0x0a
            // yields 31 digits, which are padded back to 32.
            encryptedKey = String.format("%32s", md5).replace(' ', '0');
        }
        catch (Exception e) {
            return false;
        }

        // we only compare the first 12 characters of the key
        encryptedKeyCut = encryptedKey.substring(0, 12);

        if (!encryptedKeyCut.equals(enteredKey))
            keyIsValid = false;

        return(keyIsValid);
    }
}
