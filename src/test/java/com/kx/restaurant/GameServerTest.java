/*
 * Launches the app against a served CDN tree, or against an empty one, and checks what the area
 * list sets, how the local server answers and how the MD5 list carries over to the next start.
 * Each test builds its own harness, so FileManager and the config start empty, and tearDown waits
 * for the server's port to free. A file is served from the app's bundled web assets, from the CDN,
 * or from the cache under cachePath, and each answer is compared with the tree's own file.
 */
package com.kx.restaurant;

import static com.kx.restaurant.GameHarness.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.kx.andserver.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    /**
     * The CDN path of level.json for version 1.0.1, used to check that the second launch never
     * fetches it.
     */
    private static final String CDN_FILE = "/cdn/1.0.1/resource/level.json";
    private GameHarness app;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Reads a private String field of the FileManager singleton.
     */
    private static String field(String name) {
        return ReflectionHelpers.getField(FileManager.getInstance(), name);
    }

    private static String cdn(String path) throws Exception {
        return Files.readString(GameHarness.WWW.resolve("cdn/1.0.1" + path));
    }

    @Test
    public void areaListSetsCdnVersionAndConfig() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        // The area list is requested under the package name and version 1.0.0.
        assertTrue(app.standIn.requests.contains("/serverlist_h5/arealist_com.kx.ditanand_1.0.0.xml"));
        assertEquals("http://127.0.0.1:18090/cdn", field("resourcesUrl"));
        assertEquals("1.0.1", field("resversion"));
        assertEquals("a61e0f1b2c3d4", SdkExternalInterfaces.config.getString("BUAdAppID"));
    }

    @Test
    public void missingAreaListLeavesDefaultsAndGameStarts() throws Exception {
        // An empty root serves no area list, so the defaults checked below stay.
        app = new GameHarness(Files.createTempDirectory("empty"));
        app.launch();
        assertEquals("https://cdn.studio.example/farm", field("resourcesUrl"));
        assertEquals("0.0.0.0", field("resversion"));
        // {} plus what the app itself puts in on server start and on "running".
        assertEquals(Set.of("HOSTS", "localStorage", "AppVersion", "BundleID", "runtimeType", "LOCALETYPE"),
                SdkExternalInterfaces.config.keySet());
        // The local server still serves the game.
        assertEquals("200", get("/index.html")[0]);
    }

    @Test
    public void serverStartLoadsEngineUnderSplashAndSetsHosts() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        MainActivity activity = app.launch();
        // The engine loads the local server's index.html exactly once; the text after the colon is
        // not checked.
        assertEquals(1, GameHarness.sent("loaded").stream().filter(page -> page.startsWith("http://127.0.0.1:18081/index.html:")).count());
        FrameLayout frame = activity.findViewById(R.id.frameLayout);
        assertSame(app.engine().getRootFrameLayout(), frame.getChildAt(0));
        // Once the engine's root takes the frame's first place, the splash image is gone.
        assertNull(activity.findViewById(R.id.imageView));
        assertEquals(JSON.parseArray("[\"http://127.0.0.1:18081\"]"), SdkExternalInterfaces.config.getJSONArray("HOSTS"));
    }

    @Test
    public void servesBundledCdnAndMissingFiles() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        String bundled = new String(app.activity.getAssets().open("web/index.html").readAllBytes(), "UTF-8");
        // / serves the bundled index.html, and /js/missing.js gives 404 with the body not found.
        assertArrayEquals(new String[] {"200", bundled}, get("/"));
        assertArrayEquals(new String[] {"404", "not found"}, get("/js/missing.js"));

        assertArrayEquals(new String[] {"200", cdn("/resource/level.json")}, get("/resource/level.json"));
        // A file the app does not bundle is fetched from the CDN and kept under cachePath.
        assertTrue(new File(field("cachePath") + "/resource/level.json").isFile());
    }

    @Test
    public void areaListAndGameConfigAnswerConfigWithoutLocalStorage() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        assertTrue(SdkExternalInterfaces.config.containsKey("localStorage"));
        for (String path : new String[] {"/arealist_com.kx.ditanand.json", "/resource/gameconfig.json"}) {
            String[] answer = get(path);
            assertEquals("200", answer[0]);
            // The config in memory holds localStorage, but both served copies leave it out.
            assertFalse(JSON.parseObject(answer[1]).containsKey("localStorage"));
            assertEquals("a61e0f1b2c3d4", JSON.parseObject(answer[1]).getString("BUAdAppID"));
        }
    }

    @Test
    public void staleBundledFilesAreReplacedByTheCdnCopy() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        // The bundled config.json's md5 is not the CDN's; the bundled manifest names 0.0.0.0.
        assertEquals(cdn("/resource/config.json"), get("/resource/config.json")[1]);
        assertEquals(cdn("/manifest.json"), get("/manifest.json")[1]);
    }

    @Test
    public void md5ListIsSavedOnPauseAndReadAtNextStart() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        get("/resource/level.json");
        get("/resource/i18n/en/lang.json");
        // Another language's cached copy is still checked against the CDN's list.
        Path fr = Files.createDirectories(Path.of(field("cachePath"), "resource/i18n/fr")).resolve("lang.json");
        Files.writeString(fr, "{}");
        // The planted fr copy fails its check, so the CDN's copy is served.
        assertEquals(cdn("/resource/i18n/fr/lang.json"), get("/resource/i18n/fr/lang.json")[1]);
        app.controller.pause();
        String saved = Files.readString(Path.of(field("cachePath"), "md5.data"));
        // Entries are keyed by file name, with i18n files prefixed by their language, as in
        // enlang.json.
        assertTrue(saved, saved.contains("\"level.json\"") && saved.contains("\"enlang.json\""));
        // Closing and rebuilding the harness gives a fresh FileManager, so the second launch has
        // to read md5.data.
        app.close();

        app = new GameHarness(GameHarness.WWW);
        app.launch();
        assertEquals(cdn("/resource/level.json"), get("/resource/level.json")[1]);
        // The cached level.json is served without a request to the CDN.
        assertFalse(app.standIn.requests.contains(CDN_FILE));
    }
}
