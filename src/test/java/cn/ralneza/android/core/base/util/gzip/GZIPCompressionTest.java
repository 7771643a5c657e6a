/*
 * Round-trips text through GZIPCompression: compressed bytes must be recognised by isCompressed
 * and decompress to the same string.
 */
package cn.ralneza.android.core.base.util.gzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GZIPCompressionTest {
    @Test
    public void roundTrip() {
        // Non-ASCII characters must survive, so compress and decompress must use the same charset.
        String text = "{\"level\":\"INFO\",\"content\":\"日志 log\"}";
        byte[] compressed = GZIPCompression.INSTANCE.compress(text);
        assertTrue(GZIPCompression.INSTANCE.isCompressed(compressed));
        assertEquals(text, GZIPCompression.INSTANCE.decompress(compressed));
    }

    @Test
    public void lineBreaksSurvive() {
        // The trailing line break must come back, which a line-by-line reader would drop.
        String text = "line one\nline two\n";
        assertEquals(text, GZIPCompression.INSTANCE.decompress(GZIPCompression.INSTANCE.compress(text)));
    }
}
