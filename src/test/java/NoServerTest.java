import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emulator;

/**
 * Both SDKs with no ad server: the failure reaches the player, and the game can still start.
 */
public class NoServerTest {

    @Test
    public void defaultSdkOffersGotoGame() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.waitUntil("the message", () -> Emulator.text().equals(m.pressGotoGameMessage + "\n"));
        Emulator.command("Goto Game");
        Emulator.waitFor(MainMenuCanvas.class);
    }

    @Test
    public void mainFormShowsTheFailureAndKeepsStart() throws Exception {
        Emulator.start("unnamed.WRAPPER");
        Emulator.waitUntil("the failure", () -> Emulator.text().contains("Exception"));
        Emulator.command("Start");
        Emulator.waitFor(unnamed.MenuCanvas.class);
    }
}
