/*
 * Drives the ad SDK end to end. Each test starts the MIDlet through WRAPPER in the emulator,
 * against an ad server that runs once for the whole class. It then presses keys and commands and
 * checks the requests the server received, the record stores written and the screens shown. A test
 * that needs the server's game menu must first let a start fetch finish, since runOnStart shows
 * that menu only when a stored one exists.
 */
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;

/**
 * The default-package game's ad SDK, started through WRAPPER against the stand-in ad server.
 */
public class AdSdkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Emulator.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Emulator.stopServer();
    }

    @Before
    public void startMidlet() throws Exception {
        Emulator.start("WRAPPER");
    }

    /** Opens the ad's own menu and fires its item n (1-based). */
    private static void adItem(int n) throws Exception {
        Emulator.waitFor(AdCanvas.class);
        Emulator.press(-6);
        // KEY_NUM0 to KEY_NUM9 are consecutive key codes, so n = 1 presses the 1 key.
        Emulator.press(Canvas.KEY_NUM0 + n);
    }

    /** The server's game menu, which the start shows once the server has sent it. */
    private static void gameMenu() throws Exception {
        // Waits out the first start's /start request and its ad; the next start then finds the
        // menu that fetch stored and shows MenuCanvas instead of fetching.
        Emulator.nextRequest();
        Emulator.waitFor(AdCanvas.class);
        Emulator.startAgain("WRAPPER");
        Emulator.waitFor(MenuCanvas.class);
    }

    @Test
    public void startFetchesAndCachesAdsShowsStartAdThenGoesToGame() throws Exception {
        String request = Emulator.nextRequest();
        // The first start has no recorded callbacks yet, so fetchAds sends an empty callbacks
        // value after the app ID.
        assertTrue(request, request.startsWith("Url=/start ") && request.endsWith("Body=appId=YOUR_APP_ID&callbacks="));
        Emulator.waitFor(AdCanvas.class);
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.toString(), stores.containsAll(Arrays.asList("AdCacheTOC", "AdCache1", "AdCache2")));
        adItem(1);
        Emulator.waitFor(MainMenuCanvas.class);
    }

    @Test
    public void gameMenuStartSendsTheRecordedAdCommandAndShowsTheStartAd() throws Exception {
        Emulator.nextRequest();
        adItem(1);
        Emulator.waitFor(MainMenuCanvas.class);
        Emulator.startAgain("WRAPPER");
        Emulator.waitFor(MenuCanvas.class);
        Emulator.pressAction(Canvas.FIRE);
        String request = Emulator.nextRequest();
        // Firing the ad's item recorded c with the ad's ID; appendParam escapes '=' as %3D and '@'
        // as %40, so c=st-1@ and its digits arrive as c%3Dst-1%40 and the digits.
        assertTrue(request, request.matches(".*callbacks=c%3Dst-1%40[0-9]+"));
        Emulator.waitFor(AdCanvas.class);
    }

    @Test
    public void gameMenuItemLoadsItsPage() throws Exception {
        gameMenu();
        Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitUntil("the help page", () -> Emulator.text().startsWith("Page /help\n"));
    }

    @Test
    public void gameMenuExitEndsTheMidlet() throws Exception {
        gameMenu();
        MIDlet midlet = Emulator.midlet();
        Emulator.pressAction(Canvas.DOWN, 2);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitForEnd(midlet);
    }

    @Test
    public void exitSavesTheGameShowsTheEndAdThenEnds() throws Exception {
        MIDlet midlet = Emulator.midlet();
        adItem(1);
        Emulator.waitFor(MainMenuCanvas.class);
        Emulator.pressAction(Canvas.DOWN, 5);
        Emulator.pressAction(Canvas.FIRE);
        adItem(1);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("sudoku"));
        Emulator.waitForEnd(midlet);
    }

    @Test
    public void pageLinksFormsAndSubmitsRenderInTheForm() throws Exception {
        Emulator.nextRequest();
        adItem(2);
        Emulator.waitUntil("the page", () -> Emulator.text().startsWith("Page /page\n"));
        Emulator.click("Send");
        Emulator.waitUntil("the echo", () -> Emulator.text().equals("Received:\ncolor = Red\n"));
        // This request is the /page load; the next one is the POST whose body appendParam builds
        // from the chosen color field.
        Emulator.nextRequest();
        assertTrue(Emulator.nextRequest().endsWith("Body=color=Red"));
        // The form's go-to-game command cancels any download under way and restarts the game.
        Emulator.command("Goto Game");
        Emulator.waitFor(MainMenuCanvas.class);
    }
}
