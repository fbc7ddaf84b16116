/*
 * Checks the response types and helpers used by the book jobs without the stub server: Simple
 * XML's Persister reads the book summary into BookInfoResponse, CryptUtils decrypts an AES payload
 * the test encrypts itself, Utils stores a summary as JSON, and Gson parses recommended-book
 * prices. The Config runs the tests under a plain Application instead of the manifest's
 * application class.
 */
package com.talrenix.rest.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.talrenix.utils.CryptUtils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

/** The book summary XML (book detail job), its stored copy and the encrypted download info (download job), recommended prices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookInfoResponseTest {

    @Test
    public void readsTheBookSummaryXml() throws Exception {
        // The XML carries an unmapped otro element and no synopsis; reading must skip the former
        // and leave the latter null.
        String xml = "<libro><idproducto>42</idproducto><titulo>Niebla</titulo><precio>9.5</precio>"
                + "<fotooriginal>http://h/c.png</fotooriginal><editorial><nombre>Ed</nombre></editorial>"
                + "<autores><autor><nombre>Ana</nombre></autor></autores><preview>true</preview><otro>x</otro></libro>";
        BookInfoResponse info = new Persister().read(BookInfoResponse.class, xml);
        assertEquals(Long.valueOf(42), info.getProductId());
        assertEquals("Niebla", info.getTitle());
        // 9.5 is exact in float, so a zero delta suffices.
        assertEquals(9.5f, info.getPrice(), 0f);
        assertEquals("Ed", info.getPublisher().getName());
        assertEquals("Ana", info.getAuthors().get(0).getName());
        assertTrue(info.havePreview());
        assertNull(info.getSynopsis());
    }

    /**
     * Without titulo the read must throw; expected = Exception.class accepts any exception type.
     */
    @Test(expected = Exception.class)
    public void refusesASummaryWithoutItsTitle() throws Exception {
        new Persister().read(BookInfoResponse.class,
                "<libro><idproducto>1</idproducto><fotooriginal>c</fotooriginal></libro>");
    }

    @Test
    public void decryptsTheDownloadInfo() throws Exception {
        // The payload is encrypted here with the default AES transformation and Base64-encoded,
        // the form decryptDownloadBookInfo receives.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_CHARS".getBytes(), "AES"));
        String plain = "{\"url\":\"http://h/b.epub\",\"password\":\"p\",\"cdnRouted\":false}";
        String encoded = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes()));
        assertEquals(plain, CryptUtils.decryptDownloadBookInfo(encoded));
        try {
            // Decrypting with a different key must fail with a RuntimeException whose message
            // names DownloadBookInfo.
            CryptUtils.decryptAes(encoded, "OTHER_KEY_16_CHR");
            fail("a wrong key must not decrypt");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("DownloadBookInfo"));
        }
    }

    /** The summary the download job stores: from its libro tag, quoted as JSON; without the tag, whole. */
    @Test
    public void savesTheBookSummaryAsJson() throws Exception {
        // saveFileSummary writes to this path under the app's files directory and readFile reads
        // it back.
        String path = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "s").getPath();
        // The XML declaration is dropped, keeping the text from the libro tag on; quotes and the
        // newline survive the JSON quoting, and the text sits under body.body.
        com.talrenix.utils.Utils.saveFileSummary("<?xml version=\"1.0\"?>\n<libro><titulo>\"Niebla\"\n</titulo></libro>", path);
        assertEquals("<libro><titulo>\"Niebla\"\n</titulo></libro>",
                new org.json.JSONObject(com.talrenix.utils.Utils.readFile(path)).getJSONObject("body").getString("body"));
        // Text without a libro tag is stored whole.
        com.talrenix.utils.Utils.saveFileSummary("Not found", path);
        assertEquals("Not found", new org.json.JSONObject(com.talrenix.utils.Utils.readFile(path)).getJSONObject("body").getString("body"));
    }

    @Test
    public void readsARecommendedBooksPriceWithADecimalCommaOrNone() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // A decimal comma with a currency sign parses to 12.95; a price with no number yields -1.
        assertEquals(12.95f, gson.fromJson("{\"p_price\":\"12,95 €\"}", RecommendedBookResponse.class).getPricebook(), 0.001f);
        assertEquals(-1f, gson.fromJson("{\"p_price\":\"Gratis\"}", RecommendedBookResponse.class).getPricebook(), 0f);
    }
}
