/*
 * Runs the built plug-in end to end: each test starts the stub server as a child process in a
 * fresh temporary folder, types lines into its console and waits until its output shows the
 * expected text. A single SkinService, started once for the class, serves the skin files that
 * skin() writes. In each run, start must come before send, and stop ends the server cleanly; kill
 * forcibly ends any server a test leaves running.
 */
package com.cydetia.SkinList;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.SkinService;

/** Each job as a user runs it: SkinList loaded from target/classes by the stand-in server, skins from the stand-in site. */
class SkinListTest {
    static Path skins;
    static int port;
    @TempDir Path run;
    Process server;
    PrintStream console;
    StringBuffer out;

    @BeforeAll
    static void startSkinService() throws Exception {
        skins = Files.createTempDirectory("skins");
        // Port 0 lets the system pick a free port; the socket is closed at once so SkinService can
        // bind the same number for the whole class.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        SkinService.main(new String[] {skins.toString(), "" + port});
    }

    /** Writes a skin and gives its MD5 in hex, leading zeros aside. */
    static String skin(String name, String bytes) throws Exception {
        Files.writeString(skins.resolve(name + ".png"), bytes);
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes.getBytes())).replaceFirst("^0+", "");
    }

    void start() throws Exception {
        Path jar = Files.createDirectories(run.resolve("plugins")).resolve("SkinList.jar");
        // Restart tests call start twice, so the link is made only once; File.toURI gives the
        // linked folder a trailing slash, so the server's class loader reads it as a directory of
        // classes.
        if (Files.notExists(jar)) Files.createSymbolicLink(jar, Path.of("target/classes").toAbsolutePath());
        // The working folder points the server's relative plugins path into run; the proxy
        // settings send its plain-HTTP requests to SkinService, and file.encoding sets the default
        // charset its readers use.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dhttp.proxyHost=127.0.0.1",
                "-Dhttp.proxyPort=" + port, "-jar", Path.of("stubs/target/server.jar").toAbsolutePath().toString())
                .directory(run.toFile()).redirectErrorStream(true).start();
        console = new PrintStream(server.getOutputStream(), true, UTF_8);
        // The local o keeps a reader thread left from an earlier start writing to its own buffer;
        // StringBuffer is used because that thread and the test thread share it.
        StringBuffer o = out = new StringBuffer();
        InputStream in = server.getInputStream();
        new Thread(() -> new BufferedReader(new InputStreamReader(in, UTF_8)).lines().forEach(l -> o.append(l).append('\n'))).start();
        until(() -> o.toString().contains("SkinList v1.0 is enabled!"));
    }

    /** Types a console line and waits until what follows it shows the text. */
    void send(String line, String expected) throws Exception {
        // Clearing first means only text printed after this line can match; an empty expected text
        // matches at once, so such a send just types the line, and the next send drops whatever it
        // printed.
        out.setLength(0);
        console.println(line);
        until(() -> out.toString().contains(expected));
    }

    void stop() throws Exception {
        send("stop", "SkinList disabled.");
        assertEquals(0, server.waitFor());
    }

    void until(BooleanSupplier done) throws Exception {
        // Polls at most 200 times at 50 ms, about ten seconds, then fails with the captured output
        // as the message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean(), out::toString);
    }

    String file(String name) throws Exception {
        return Files.readString(run.resolve("plugins/SkinList/" + name));
    }

    @AfterEach
    void kill() {
        // Also runs after failures and after tests that never call stop, so no server outlives its
        // test; server is null when start was never reached.
        if (server != null) server.destroyForcibly();
    }

    @Test
    void loadEnableDisable() throws Exception {
        start();
        assertEquals("", file("blacklist.hash"));
        assertTrue(file("config.yml").contains("kick: '&cYou can not use that skin!'"));
        until(() -> Files.exists(run.resolve("plugins/SkinList/PlayerSkinCache.yml")));
        stop();
    }

    @Test
    void skinReportsHashToConsoleAndPlayer() throws Exception {
        String alice = skin("Alice", "alice"), eve = skin("Eve", "eve");
        start();
        send("skin Alice", "[INFO] [SkinList] Alice: " + alice + "\n");
        send("join Eve skin.admin", "");
        send("as Eve skin", "[Eve] §c[SkinList]§e Eve§f: " + eve + "\n");
    }

    @Test
    void sbanKicksAndWritesHashOnce() throws Exception {
        String bob = skin("Bob", "bob");
        start();
        send("join Bob", "");
        send("sban Bob", "Bob was kicked: §cYou can not use that skin!");
        // send waits for one text only, so the logged ban is looked for in the same captured
        // output afterwards.
        assertTrue(out.toString().contains("[INFO] [SkinList] CONSOLE skin banned Bob: " + bob));
        send("join Eve skin.admin", "");
        send("as Eve sban Bob", "[Eve] §c[SkinList]§e Ban Bob§f: " + bob);
        // The second ban of the same hash still leaves a single CRLF-ended line.
        assertEquals(bob + "\r\n", file("blacklist.hash"));
    }

    @Test
    void loginWithBannedSkinIsKicked() throws Exception {
        String bob = skin("Bob", "bob");
        start();
        send("sban Bob", "skin banned Bob");
        send("join Bob", "[INFO] [SkinList] Kicked Bob: " + bob);
        assertTrue(out.toString().contains("Bob was kicked: §cYou can not use that skin!"));
    }

    @Test
    void hashIsCachedForAMinuteAcrossRestart() throws Exception {
        String gone = skin("Gone", "gone");
        start();
        send("skin Gone", "Gone: " + gone);
        // With the file gone the site answers 404, so the later lookups can only get the hash from
        // the cache.
        Files.delete(skins.resolve("Gone.png"));
        send("skin Gone", "Gone: " + gone);
        stop();
        assertTrue(file("PlayerSkinCache.yml").contains("hash: " + gone));
        start();
        send("skin Gone", "Gone: " + gone);
    }

    @Test
    void banAndEditedMessageSurviveRestart() throws Exception {
        skin("Bob", "bob");
        start();
        send("sban Bob", "skin banned Bob");
        stop();
        Path config = run.resolve("plugins/SkinList/config.yml");
        // The message is edited while the server is down, so the next start reads it from the file
        // instead of the default.
        Files.writeString(config, Files.readString(config).replace("skin_is_baned: '&cYou", "skin_is_baned: '&cBanned, you"));
        start();
        send("join Bob", "Bob was kicked: §cBanned, you can not use that skin!");
        assertTrue(file("config.yml").contains("'&cBanned, you"));
    }

    @Test
    void commandsNeedAdminAndOneNameAndDefaultIsNeverBanned() throws Exception {
        skin("Bob", "bob");
        start();
        send("join Dave", "");
        send("as Dave sban Bob", "[Dave] §cYou do not have permission to do that");
        send("skin", "/skin [name]");
        send("sban", "/sban <name>");
        send("sban Bob Dave", "/sban <name>");
        send("skin Nobody", "[INFO] [SkinList] Nobody: default");
        send("join Eve skin.admin", "");
        send("as Eve sban Nobody", "[Eve] §c[SkinList]§f can't ban default skin");
        // Neither the refused ban nor the default-skin ban adds a line.
        assertEquals("", file("blacklist.hash"));
    }

    @Test
    void bypassAndHashPermissionExemptAtBanAndLogin() throws Exception {
        String bob = skin("Bob", "bob");
        start();
        send("join Eve skin.admin", "");
        for (String permission : new String[] {"skin.bypass", "skin." + bob}) {
            send("join Bob " + permission, "");
            send("as Eve sban Bob", "Player Bob has bypass");
            send("join Bob " + permission, "");
            send("skin Bob", "Bob: " + bob); // the login check, queued first, has run
            send("as Bob skin", "[Bob] §cYou do not have permission");
        }
        // Both attempts report a bypass, yet the hash is recorded, once.
        assertEquals(bob + "\r\n", file("blacklist.hash"));
    }
}
