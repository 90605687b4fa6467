package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emulator;

/**
 * The unnamed game's SDK form and the SDK's sample MIDlet, against the stand-in ad server.
 */
public class MainFormTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Emulator.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Emulator.stopServer();
    }

    @Test
    public void startPageShowsTextAndLinksAndStartHandsOverToTheGame() throws Exception {
        Emulator.start("unnamed.WRAPPER");
        // The first request asks for /main with the API key from the built JAD.
        assertTrue(Emulator.nextRequest().startsWith("Url=/main Key=YOUR_API_KEY "));
        Emulator.waitUntil("the start page", () -> Emulator.text().equals("Welcome to the game.\nMore news\nCall us\n"));
        Emulator.command("Start");
        Emulator.waitFor(MenuCanvas.class);
    }

    @Test
    public void linksLoadInTheFormOrGoToThePlatformAndAreLogged() throws Exception {
        Emulator.start("unnamed.WRAPPER");
        // Discards the /main request, so that the next one read is the one that the link caused.
        Emulator.nextRequest();
        // Call us is clicked first, and no request is expected for it on its own.
        Emulator.click("Call us");
        Emulator.click("More news");
        Emulator.waitUntil("the linked page", () -> Emulator.text().equals("No more news today.\n"));
        // The /more request carries both clicks in its Events header, the call logged first.
        assertTrue(Emulator.nextRequest().startsWith("Url=/more Key=YOUR_API_KEY Events=CallID=main,BrowseID=main "));
    }

    @Test
    public void exitSavesTheGameShowsTheSplashThenQuits() throws Exception {
        Emulator.start("unnamed.WRAPPER");
        MIDlet midlet = Emulator.midlet();
        Emulator.command("Start");
        Emulator.waitFor(MenuCanvas.class);
        // Expected to land on the menu's Exit.
        Emulator.pressAction(Canvas.DOWN, 5);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitUntil("the splash", () -> Emulator.text().endsWith("\nThanks for playing.\n"));
        // The game is saved before the splash's Exit is chosen.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("sudoku"));
        Emulator.command("Exit");
        Emulator.waitForEnd(midlet);
    }

    @Test
    public void sampleMidletShowsTheFormThenItsOwnScreenAndExitsThroughTheSplash() throws Exception {
        Emulator.start("demo.Test");
        MIDlet midlet = Emulator.midlet();
        Emulator.waitUntil("the start page", () -> Emulator.text().startsWith("Welcome to the game.\n"));
        Emulator.command("Start");
        // Start hands over to the sample MIDlet's own form, titled Test App.
        Emulator.waitUntil("the test form", () -> "Test App".equals(Emulator.current().getTitle()));
        Emulator.command("Exit");
        Emulator.waitUntil("the splash", () -> Emulator.text().endsWith("Thanks for playing.\n"));
        Emulator.command("Exit");
        Emulator.waitForEnd(midlet);
    }
}
