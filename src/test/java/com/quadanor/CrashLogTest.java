package com.quadanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.FTP;
import com.quadanor.sdk.GMConfig;
import com.quadanor.sdk.GMData;
import com.quadanor.stubs.PlatformServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class CrashLogTest extends AppTestBase {

    /**
     * Collects every exception that reaches the handler installed before the game starts; the
     * first test expects exactly one.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void recordHandedOnCrashes() {
        // Kept so the process-wide handler can be put back after the test.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before startGame, so the game starts while this handler is the default one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
    }

    @After
    public void restoreHandler() {
        // Without this, later tests in the same JVM would keep reporting into this instance's
        // list.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        CRASH_LOG.delete();
    }

    @Test
    public void crashIsLoggedAndTheNextStartUploadsTheLog() throws Exception {
        startAndWaitForConfig();
        // Runs the start-up work due within eight seconds first, so the uploads listed next
        // already include anything that work sends.
        passSeconds(8);
        List<String> before = uploads();
        crash("crash-26");
        // The log holds the exception's class and message, so the message text identifies this
        // crash.
        assertTrue(read(CRASH_LOG).contains("IllegalStateException: crash-26"));
        assertEquals(1, handedOn.size());

        Robolectric.buildActivity(MainActivity.class).setup();
        passSeconds(8);
        // The upload happens on the second start: wait until a new file shows up remotely and the
        // local log is gone.
        waitFor(() -> uploads().size() > before.size() && !CRASH_LOG.exists());
        List<String> added = uploads();
        // Only the names added since the crash remain, because `before` was taken after the first
        // start had settled.
        added.removeAll(before);
        assertEquals(1, added.size());
        // The uploaded file name starts with the GameId from GMData followed by an underscore.
        assertTrue(added.get(0).startsWith(new GMData(app).get("GameId") + "_"));
        assertTrue(read(new File(PlatformServer.ftpFolder(), "Android/" + added.get(0))).contains("crash-26"));
    }

    @Test
    public void crashLogIsDeletedWithoutUploadWhenStatusIsOff() throws Exception {
        // Set before the start so the config check delivers a crash-log status of 0.
        PlatformServer.setConfigValue("GMCrashLogStatus", 0);
        startAndWaitForConfig();
        passSeconds(8);
        List<String> before = uploads();
        crash("crash-off");
        Robolectric.buildActivity(MainActivity.class).setup();
        passSeconds(8);
        // With status 0 the second start removes the log and the remote folder listing stays
        // exactly as before.
        assertFalse(CRASH_LOG.exists());
        assertEquals(before, uploads());
    }

    @Test
    public void updateAboveTheTargetOpensNothingAndKeepsTheCrashLog() throws Exception {
        // Asks for a client update with a minimum target version of 0, which the test expects the
        // installed game to be above.
        PlatformServer.setConfigValue("ForcedUpdateInfo", new JSONObject().put("isUpdateClient", 1)
                .put("UpdateMiniTargetVersion", 0).put("UpdateClientUrl", "http://www.sdkvendor.example/download"));
        MainActivity game = startAndWaitForConfig();
        crash("crash-kept");
        passSeconds(8);
        // No update screen or download is started, and after eight seconds the crash log is still
        // there.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(CRASH_LOG.exists());
    }

    @Test
    public void ftpDownloadsAndDeletesAFileOnTheServer() throws Exception {
        startAndWaitForConfig();
        File remote = new File(PlatformServer.ftpFolder(), "Android/ftp-test.log");
        remote.getParentFile().mkdirs();
        Files.write(remote.toPath(), "remote text".getBytes(StandardCharsets.UTF_8));
        File local = new File(app.getCacheDir(), "ftp");
        List<String> steps = new ArrayList<>();

        // The local folder is passed with a trailing slash and the file name separately; the
        // callback records each step constant.
        new FTP().downloadSingleFile("/Android/ftp-test.log", local.getPath() + "/", "copy.log",
                (step, progress, file) -> steps.add(step));
        assertTrue(steps.contains(FTP.FTP_DOWN_SUCCESS));
        assertEquals("remote text", read(new File(local, "copy.log")));
        steps.clear();
        // Asking to download a folder instead of a file reports FTP_DOWN_FAIL.
        new FTP().downloadSingleFile("/Android", local.getPath() + "/", "folder.log", (step, progress, file) -> steps.add(step));
        assertTrue(steps.contains(FTP.FTP_DOWN_FAIL));

        LinkedList<File> logs = new LinkedList<>();
        for (String name : new String[] {"first.log", "second.log"}) {
            logs.add(new File(local, name));
            Files.write(logs.getLast().toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        // Each file is stored under its own local name, as the two reads below show, not under the
        // name passed here.
        new FTP().uploadMultiFile(logs, "/Android", "crash.log", (step, size, file) -> steps.add(step));
        assertEquals("first.log", read(new File(PlatformServer.ftpFolder(), "Android/first.log")));
        assertEquals("second.log", read(new File(PlatformServer.ftpFolder(), "Android/second.log")));

        new FTP().deleteSingleFile("/Android/ftp-test.log", steps::add);
        assertTrue(steps.contains(FTP.FTP_DELETEFILE_SUCCESS));
        assertFalse(remote.exists());
        // steps is not cleared, so only its last entry tells the result of deleting a file that is
        // already gone.
        new FTP().deleteSingleFile("/Android/ftp-test.log", steps::add);
        assertEquals(FTP.FTP_FILE_NOTEXISTS, steps.get(steps.size() - 1));
    }

    @Test
    public void ftpServerRefusingTheLoginIsAConnectFailure() throws Exception {
        startAndWaitForConfig();
        // Port 0 picks a free port on the loopback address; the backlog of five queued connections
        // is enough for the two attempts below.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread refusing = new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        // The greeting, the password prompt and the refusal are sent all at once,
                        // without waiting for the client's commands.
                        client.getOutputStream().write("220 ready\r\n331 Password required\r\n530 Login incorrect\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                        // Drain until the client closes, then accept the next attempt.
                        while (client.getInputStream().read() != -1) {
                            // the client closes the connection after the refusal
                        }
                    } catch (IOException closed) {
                        // accept throws once the server socket is closed at the end of the try
                        // block, and that ends the thread.
                        return;
                    }
                }
            });
            refusing.start();
            // Aims the SDK's FTP settings at the refusing socket by overwriting the stored GMFTP
            // config.
            new GMConfig(app).set("GMFTP", new JSONObject().put("HostName", "127.0.0.1")
                    .put("Port", server.getLocalPort()).toString());
            List<String> steps = new ArrayList<>();
            new FTP().deleteSingleFile("/Android/ftp-test.log", steps::add);
            // A refused login counts as a connect failure, and it is the only step reported.
            assertEquals(Collections.singletonList(FTP.FTP_CONNECT_FAIL), steps);

            steps.clear();
            File log = new File(app.getCacheDir(), "refused.log");
            Files.write(log.toPath(), "log".getBytes(StandardCharsets.UTF_8));
            // Uploading reports the same single step and also throws IOException to the caller.
            assertThrows(IOException.class,
                    () -> new FTP().uploadSingleFile(log, "/Android", "refused.log", (step, size, file) -> steps.add(step)));
            assertEquals(Collections.singletonList(FTP.FTP_CONNECT_FAIL), steps);
        }
    }

    private MainActivity startAndWaitForConfig() throws Exception {
        MainActivity game = startGame();
        // startGame only waits for APIDomain; this also waits until a config message beginning
        // "GMLog_{" is logged under SDKConfig.
        waitFor(() -> ShadowLog.getLogsForTag("SDKConfig").stream().anyMatch(i -> i.msg.startsWith("GMLog_{")));
        return game;
    }

    private static void crash(String message) {
        // Calls the current default handler directly instead of throwing, so the test thread keeps
        // running after the simulated crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException(message));
    }

    private static void passSeconds(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due, without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> uploads() {
        String[] names = new File(PlatformServer.ftpFolder(), "Android").list();
        // list() returns null until the first upload creates the folder. Copying into an ArrayList
        // gives callers a list removeAll can change, unlike the fixed-size list from
        // Arrays.asList.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
