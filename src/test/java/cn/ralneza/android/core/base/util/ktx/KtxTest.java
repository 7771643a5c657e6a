package cn.ralneza.android.core.base.util.ktx;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class KtxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileChecksumMimeTypeAndLineCount() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File file = folder.newFile("check.TXT");
        Files.write(file.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));
        // CRC-64/XZ (crc64ecma) of "123456789" is 0x995DC9BBDF1939FA, read unsigned.
        assertEquals("11051210869376104954", FileExtensionKt.getCrc64UnsignedString(file));
        assertEquals("text/plain", FileExtensionKt.getMimeType(file));

        Files.write(file.toPath(), "a\r\nb\r\nc\r\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(3, FileExtensionsKt.getTotalLines(file));
    }

    @Test
    public void ageFromBirthday() {
        LocalDate birth = LocalDate.now().minusYears(3).minusMonths(2).withDayOfMonth(1);
        String birthday = birth.getYear() + "-" + birth.getMonthValue() + "-" + birth.getDayOfMonth();
        assertEquals("3岁2个月", DateUtils.INSTANCE.covertBirthDayToAge(birthday));
        assertEquals(38, DateUtils.INSTANCE.covertBirthDayToMonth(birthday));
    }
}
