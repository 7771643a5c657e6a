/*
 * Tests file and date helpers under Robolectric: CRC-64 checksum, MIME type by extension, line
 * count, release of file descriptors after checksums, and age strings from a birthday. File tests
 * write into a temporary folder; one date test derives the birthday from today, the other pins
 * Calendar.getInstance with a static mock.
 */
package cn.ralneza.android.core.base.util.ktx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class KtxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileChecksumMimeTypeAndLineCount() throws Exception {
        // The upper-case .TXT extension must still map to text/plain.
        File file = folder.newFile("check.TXT");
        Files.write(file.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));
        // CRC-64/XZ (crc64ecma) of "123456789" is 0x995DC9BBDF1939FA, read unsigned.
        assertEquals("11051210869376104954", FileExtensionKt.getCrc64UnsignedString(file));
        assertEquals("text/plain", FileExtensionKt.getMimeType(file));

        // Three CRLF-ended lines count as 3, so the final line break adds no empty line.
        Files.write(file.toPath(), "a\r\nb\r\nc\r\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(3, FileExtensionsKt.getTotalLines(file));
    }

    @Test
    public void checksumLetsGoOfTheFile() throws Exception {
        File file = folder.newFile("check.bin");
        // The cast needs a Unix JVM; open descriptors are counted before and after ten checksums.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 10; i++) {
            FileExtensionKt.getCrc64UnsignedString(file);
        }
        // If each checksum left its file open the count would rise by ten.
        assertTrue(os.getOpenFileDescriptorCount() < open + 10);
    }

    @Test
    public void ageFromBirthday() {
        // Day 1 of the month three years and two months back keeps the day-of-month from lowering
        // the month, giving 36 + 2 = 38 months.
        LocalDate birth = LocalDate.now().minusYears(3).minusMonths(2).withDayOfMonth(1);
        String birthday = birth.getYear() + "-" + birth.getMonthValue() + "-" + birth.getDayOfMonth();
        assertEquals("3岁2个月", DateUtils.INSTANCE.covertBirthDayToAge(birthday));
        assertEquals(38, DateUtils.INSTANCE.covertBirthDayToMonth(birthday));
    }

    @Test
    public void decemberBirthdayReadInDecember() {
        // DateUtils reads the date through java.util.Calendar, which Robolectric's clock does not reach.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            // With today pinned to mid-December, a birthday on the first of December three years
            // earlier gives exactly 36 months, 3 years 0 months.
            clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2026, Calendar.DECEMBER, 18));
            assertEquals("3岁0个月", DateUtils.INSTANCE.covertBirthDayToAge("2023-12-1"));
            assertEquals(36, DateUtils.INSTANCE.covertBirthDayToMonth("2023-12-1"));
        }
    }
}
