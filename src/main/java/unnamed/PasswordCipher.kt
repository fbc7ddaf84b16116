package unnamed

import android.util.Base64
import com.talrenix.utils.LogUtil
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Ciphers the user's password before it is stored in the preferences (AES, Base64 text). Both
 * directions give null when the text cannot be ciphered; an empty text stays empty.
 */
object PasswordCipher {
    private const val KEY = "TALRENIX_PWD_KEY"

    @JvmStatic
    fun encrypt(plain: String?): String? {
        if (plain == null) return null
        if (plain.isEmpty()) return ""
        return try {
            // Both directions must use the same transformation and key, or decrypt fails and
            // returns null.
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
            // NO_WRAP keeps the result on one line; decrypt must decode with the same flag.
            Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtil.w(e)
            null
        }
    }

    @JvmStatic
    fun decrypt(encrypted: String?): String? {
        if (encrypted == null) return null
        if (encrypted.isEmpty()) return ""
        return try {
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
            // Text that is not valid Base64, or was ciphered another way, lands in the catch and
            // gives null.
            String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.w(e)
            null
        }
    }
}
