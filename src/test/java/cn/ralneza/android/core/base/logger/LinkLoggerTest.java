/*
 * Drives LinkLogger end to end against a local HTTP server started from a JSON data file. Each
 * test resets the singleton, inits it and waits for the runner's async handler before logging.
 * Lines are then looked for in the log file, in batch uploads in the server's logfiles folder, or
 * in single-line uploads in its logs folder. Writing and uploading happen on the runner's thread,
 * so checks go through await, which polls for up to 30 seconds. Some tests edit the server's data
 * mid-test to make uploads be refused or unsigned.
 */
package cn.ralneza.android.core.base.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import cn.ralneza.android.core.base.logger.entity.LogBeanFactory;
import cn.ralneza.android.core.base.logger.log.local.LocalLogger;
import cn.ralneza.android.core.base.logger.log.network.NetWorkLogger;
import cn.ralneza.android.core.base.logger.logger.GeneralLogger;
import cn.ralneza.android.core.base.logger.logger.PageLogger;
import cn.ralneza.android.core.base.logger.runner.LoggerFileManager;
import cn.ralneza.android.core.base.logger.runner.LoggerRunner;
import cn.ralneza.android.core.base.logger.util.FileConstants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** LinkLogger as init joins it, against the stand-in server's log endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LinkLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private LoggerRunner runner;
    private File logDir;
    private File logFile;

    @Before
    public void setUp() throws Exception {
        // The shared log directory is emptied first so files left by an earlier test do not count
        // toward line totals or uploads.
        logDir = FileConstants.INSTANCE.getLogDir();
        for (File file : logDir.listFiles()) {
            file.delete();
        }
        // The tests expect the runner to write lines to x.log in that directory.
        logFile = new File(logDir, "x.log");
        server = StandInServer.start(new File("stubs/server/data.json"), folder.newFolder("store"));
        // The singleton is cleared by reflection so this init builds a new runner against this
        // test's server instead of reusing an earlier one.
        Field instance = LinkLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LinkLogger.me().init("device-1", 7L);
        // The private runner is read out so setUp can wait for it and tearDown can stop it.
        Field field = LinkLogger.class.getDeclaredField("loggerRunner");
        field.setAccessible(true);
        runner = (LoggerRunner) field.get(LinkLogger.me());
        // Logging starts only once the runner's async handler exists, that is, once its thread is
        // ready.
        await(() -> runner.getAsyncHandler());
    }

    @After
    public void tearDown() {
        // Both fields are null-checked because setUp may fail before assigning them.
        if (server != null) {
            server.close();
        }
        if (runner != null) {
            runner.stop();
        }
    }

    @Test
    public void linesWaitInTheFileUntilTheLineCountThenGoUpAndAreDeleted() throws Exception {
        LinkLogger logger = LinkLogger.me();
        logger.updateUserId(8L);
        logger.updateDeviceId("device-2");
        // Starting at 1 writes LOGGER_MAX_LINE - 1 lines, one short of the threshold; with a
        // threshold of 100, 99 lines stay in the file and nothing goes up.
        for (int i = 1; i < LoggerRunner.LOGGER_MAX_LINE; i++) {
            logger.i(LogBeanFactory.INSTANCE.createGeneralLog("line " + i));
        }
        await(() -> lines(logFile).size() == LoggerRunner.LOGGER_MAX_LINE - 1);
        assertEquals(0, uploads().size());

        // This line is the LOGGER_MAX_LINE-th, so the whole file goes up as one batch including
        // the earlier lines.
        logger.w(LogBeanFactory.INSTANCE.createGeneralLog("last"));
        List<JsonObject> beans = await(() -> uploads().isEmpty() ? null : beans(uploads().get(0)));
        assertEquals(LoggerRunner.LOGGER_MAX_LINE, beans.size());
        JsonObject last = beans.get(beans.size() - 1);
        assertEquals("WARN", last.get("level").getAsString());
        assertEquals("last", last.get("content").getAsString());
        // The line carries the ids set by the update calls, not device-1 and 7 from init.
        assertEquals("device-2", last.get("deviceId").getAsString());
        assertEquals(8L, last.get("userId").getAsLong());
        // After the upload the log file and any file whose name begins with x.log are deleted.
        await(() -> logDir.list((dir, name) -> name.startsWith("x.log")).length == 0);
    }

    @Test
    public void generalErrorGoesUpAtOnce() throws Exception {
        // An error-level general log goes up without waiting for the line count; its content joins
        // tag, exception class and message with spaces.
        GeneralLogger.e("Reader", new IllegalStateException("boom"));
        JsonObject bean = await(() -> uploads().isEmpty() ? null : beans(uploads().get(0)).get(0));
        assertEquals("ERROR", bean.get("level").getAsString());
        assertEquals("Reader java.lang.IllegalStateException boom", bean.get("content").getAsString());
    }

    @Test
    public void pageEnterAndClickCarryTheirOperateType() throws Exception {
        PageLogger.pageEnterInfo("/asset/balance");
        PageLogger.clickFatal("save");
        List<JsonObject> beans = await(() -> uploads().isEmpty() ? null : beans(uploads().get(0)));
        assertEquals(2, beans.size());
        // The content of a page bean is itself a JSON string, parsed here a second time.
        JsonObject enter = JsonParser.parseString(beans.get(0).get("content").getAsString()).getAsJsonObject();
        JsonObject click = JsonParser.parseString(beans.get(1).get("content").getAsString()).getAsJsonObject();
        assertEquals("clientUserFlow", beans.get(0).get("type").getAsString());
        // Page enter is operateType 1 and a click is 2; both beans arrive in one batch in logging
        // order.
        assertEquals(1, enter.get("operateType").getAsInt());
        assertEquals("/asset/balance", enter.get("operateContent").getAsString());
        assertEquals("FATAL", beans.get(1).get("level").getAsString());
        assertEquals(2, click.get("operateType").getAsInt());
    }

    @Test
    public void fbiUploadsOneLineDirectly() throws Exception {
        // fbi sends one line straight to the logs folder at ERROR level and never touches the
        // local file.
        LinkLogger.me().fbi(LogBeanFactory.INSTANCE.createGeneralLog("direct"));
        File logs = new File(server.store, "logs");
        JsonObject bean = await(() -> logs.listFiles() == null ? null : beans(logs.listFiles()[0]).get(0));
        assertEquals("direct", bean.get("content").getAsString());
        assertEquals("ERROR", bean.get("level").getAsString());
        assertFalse(logFile.exists());
    }

    @Test
    public void fbiFallsBackToTheFileWhenRefusedOrUnsigned() throws Exception {
        JsonObject log = server.data.getAsJsonObject("log");
        // Pointing logUrl at an address the server refuses makes fbi write the line to the file
        // instead.
        log.addProperty("logUrl", "https://api.example/oss/nowhere");
        LinkLogger.me().fbi(LogBeanFactory.INSTANCE.createGeneralLog("refused"));
        await(() -> lines(logFile).size() == 1 && lines(logFile).get(0).contains("\"refused\""));
        // Without the secret the upload is unsigned and takes the same fallback, so the second
        // line is appended after the first.
        log.remove("secret");
        LinkLogger.me().fbi(LogBeanFactory.INSTANCE.createGeneralLog("unsigned"));
        await(() -> lines(logFile).size() == 2 && lines(logFile).get(1).contains("\"unsigned\""));
        assertFalse(new File(server.store, "logs").exists());
    }

    @Test
    public void aRefusedFileUploadKeepsTheFile() throws Exception {
        server.data.getAsJsonObject("log").addProperty("fileUrl", "https://api.example/oss/nowhere");
        GeneralLogger.f("crash");
        // A fatal log turns the file into one .tmp file before its upload is tried.
        await(() -> logDir.list((dir, name) -> name.endsWith(".tmp")).length == 1);
        // The upload holds its lock until the attempt has ended.
        try (FileChannel channel = new FileOutputStream(FileConstants.INSTANCE.getLogUploadLockFile()).getChannel()) {
            // tryLock throws OverlappingFileLockException while the upload in this JVM still holds
            // the lock; await swallows it and retries until the attempt has let go.
            FileLock lock = await(() -> channel.tryLock());
            lock.release();
        }
        // After the refused attempt the .tmp file remains and nothing reached the server.
        assertEquals(1, logDir.list((dir, name) -> name.endsWith(".tmp")).length);
        assertEquals(0, uploads().size());
    }

    @Test
    public void lowSpaceDropsTheLine() throws Exception {
        // A directory reporting a fixed small free space, which the manager treats as too low to
        // write.
        File dir = new File(folder.getRoot(), "low") {
            @Override
            public long getFreeSpace() {
                return 99_999_999L;
            }
        };
        dir.mkdirs();
        File file = new File(dir, "x.log");
        // A manager built directly on its own directory and lock files, outside the runner.
        new LoggerFileManager(dir, new File(dir, ".lock"), new File(dir, ".lock2"), file).save("dropped");
        assertFalse(file.exists());
    }

    @Test
    public void networkLoggerFormatsIntoAGeneralLine() throws Exception {
        // Format arguments are applied first; the content becomes tag:, the calling class's simple
        // name, &message: and the formatted text.
        NetWorkLogger.INSTANCE.i("%d pages", 3);
        await(() -> lines(logFile).size() == 1);
        JsonObject bean = JsonParser.parseString(lines(logFile).get(0)).getAsJsonObject();
        assertEquals("tag:LinkLoggerTest&message:3 pages", bean.get("content").getAsString());
        assertEquals("generalLog", bean.get("type").getAsString());
    }

    @Test
    public void networkLoggerTakesVerboseAsDebugAndAssertAsFatal() throws Exception {
        // Verbose is stored as DEBUG and assert as FATAL; both arrive in one batch in calling
        // order.
        NetWorkLogger.INSTANCE.v("detail");
        NetWorkLogger.INSTANCE.a("terrible");
        List<JsonObject> beans = await(() -> uploads().isEmpty() ? null : beans(uploads().get(0)));
        assertEquals("DEBUG", beans.get(0).get("level").getAsString());
        assertEquals("FATAL", beans.get(1).get("level").getAsString());
    }

    @Test
    public void localLoggerWritesLogcatUnderTheCallersTag() {
        // ShadowLog captures logcat; the tag is the calling class's simple name and the arguments
        // are formatted into the message.
        LocalLogger.INSTANCE.w("%s left", "two");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("LinkLoggerTest").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("two left", item.msg);
        LocalLogger.INSTANCE.e(new IllegalStateException("boom"));
        item = ShadowLog.getLogsForTag("LinkLoggerTest").get(1);
        assertEquals(Log.ERROR, item.type);
        // The exception is logged as JSON of its fields, including Throwable's detailMessage.
        assertTrue(item.msg.contains("\"detailMessage\":\"boom\""));
    }

    private List<File> uploads() {
        // listFiles is null when the folder does not exist yet, which counts as no uploads.
        File[] files = new File(server.store, "logfiles").listFiles();
        return files == null ? new ArrayList<>() : List.of(files);
    }

    private static List<String> lines(File file) throws Exception {
        // A missing file reads as no lines, so awaits on line counts keep polling instead of
        // failing.
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /**
     * Each line of a log or upload file is one JSON bean.
     */
    private static List<JsonObject> beans(File file) throws Exception {
        List<JsonObject> beans = new ArrayList<>();
        for (String line : lines(file)) {
            beans.add(JsonParser.parseString(line).getAsJsonObject());
        }
        return beans;
    }

    /** Polls until the probe gives a value other than null or false. */
    private static <T> T await(Callable<T> probe) throws Exception {
        // The deadline is 30 seconds; the probe is tried every 20 ms until then.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            T value = null;
            try {
                // An exception from the probe counts as not ready, like null or false.
                value = probe.call();
            } catch (Exception ignored) {
            }
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Once past the deadline the assertion fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
