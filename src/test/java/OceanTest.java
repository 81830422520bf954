/*
 * Drives the Ocean MIDlet end to end inside MicroEmulator's headless host. The host is started
 * once for the whole class, and every test works through the shared static handles to the MIDlet,
 * its game canvas and its menu canvas. Tests rely on name order: the first waits for the splash to
 * hand over to the menu, later ones start rounds from that menu, and the last exits the MIDlet.
 * The game thread and display changes run asynchronously, so helpers poll with waitUntil. Timing
 * is controlled with freeze and step, which let a test set row positions by hand before a single
 * tick runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Ocean in MicroEmulator's headless host, one test a job of JOBS.md in job order; Exit, the
 * last, ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OceanTest {
    /**
     * Wall-clock time taken just before the host launches, so job01 can check how long the splash
     * stayed up.
     */
    static long started;
    static Ocean ocean;
    static GameCanvas game;
    static MenuCanvas menu;

    @BeforeClass
    public static void startInHost() {
        // Set before the host starts so AWT runs without opening a window.
        System.setProperty("java.awt.headless", "true");
        started = System.currentTimeMillis();
        // Memory-backed record stores give each run an empty RMS. The system class loader lets the
        // cast below see the same Ocean class the test compiled against.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Ocean"});
        ocean = (Ocean) MIDletBridge.getCurrentMIDlet();
        game = ocean.gameCanvas;
        menu = ocean.menuCanvas;
    }

    /**
     * Polls every 5 ms for up to 10 s and fails with the given label on timeout. The condition is
     * checked first, so one that already holds returns without sleeping.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void shows(Displayable d) throws InterruptedException {
        // Compares by identity, so only the exact displayable counts.
        waitUntil("shows " + d, () -> ocean.display.getCurrent() == d);
    }

    /**
     * Sets the highlight and fires SELECT_COMMAND straight at the menu, skipping keyPressed. The
     * indices these tests use are 0 new game, 1 continue, 2 high score, 3 instructions, 4 about
     * and 5 exit.
     */
    static void select(int index) {
        menu.selectedIndex = index;
        menu.commandAction(List.SELECT_COMMAND, menu);
    }

    static Alert alert(int index) throws InterruptedException {
        select(index);
        waitUntil("an alert", () -> ocean.display.getCurrent() instanceof Alert);
        Alert a = (Alert) ocean.display.getCurrent();
        // Every menu alert must be modal, so it stays until dismissed.
        assertEquals(Alert.FOREVER, a.getTimeout());
        return a;
    }

    static void dismiss(Alert a) throws InterruptedException {
        // Dismisses through the emulator's display access, so the MIDlet's own listener chooses
        // what comes next; the helper then waits for the menu to return.
        MIDletBridge.getMIDletAccess(ocean).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, a);
        shows(menu);
    }

    /** New Game from the menu; the interrupt ends a sleep that freeze left. */
    static void newGame() throws InterruptedException {
        select(0);
        shows(game);
        game.gameThread.interrupt();
    }

    /** Stops the rows: the game loop then sleeps until step or newGame wakes it. */
    static void freeze() throws InterruptedException {
        // 100,000,000 ms is about 27.8 hours, so after this only interrupts advance the loop. The
        // interrupt cuts short the current sleep so the new delay takes effect, and the 100 ms
        // pause lets the loop reach that long sleep.
        game.frameDelay = 100000000;
        game.gameThread.interrupt();
        Thread.sleep(100);
    }

    /** Runs one tick of the frozen game loop. */
    static void step() throws InterruptedException {
        // The old phase is kept so the wait ends only after the loop has ticked. The extra 50 ms
        // gives the tick time to finish its other updates before the test asserts.
        int phase = game.phase;
        game.gameThread.interrupt();
        waitUntil("a tick", () -> game.phase != phase);
        Thread.sleep(50);
    }

    /**
     * Paints offscreen up to 30 times until the condition holds, for state such as pickup and
     * delivery that painting advances. The test fails if 30 paints are not enough.
     */
    static Image paintUntil(BooleanSupplier condition) throws InterruptedException {
        Image screen = Image.createImage(game.width, game.height);
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++)
            game.paint(screen.getGraphics());
        assertTrue(condition.getAsBoolean());
        return screen;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so comparisons use plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Ends a round with this gold against a stored record of Ann, 10. */
    static void gameOver(int gold) {
        // Fixes the record at 10 so the gold passed in is known to be above, equal to or below it;
        // zero lives lets the running loop end the round.
        menu.scoreStore.updateScore("Ann", 1, 10);
        game.gold = gold;
        game.lives = 0;
    }

    static void press(int gameAction) {
        // Maps a game action to this device's key code, so the test does not depend on the key
        // layout.
        game.keyPressed(game.getKeyCode(gameAction));
    }

    @Test
    public void job01StartShowsSplashThenMenu() throws Exception {
        shows(ocean.splashCanvas);
        Image screen = Image.createImage(ocean.splashCanvas.width, ocean.splashCanvas.height);
        ocean.splashCanvas.paint(screen.getGraphics());
        assertEquals(0xFFFFFF, pixel(screen, 0, 0));
        shows(menu);
        // The shortest splash-plus-handover time the test accepts is 2400 ms.
        assertTrue(System.currentTimeMillis() - started >= 2400);
        // A pause and resume cycle must leave the menu on screen.
        ocean.pauseApp();
        ocean.startApp();
        Thread.sleep(100);
        assertEquals("resume keeps the menu", menu, ocean.display.getCurrent());
    }

    @Test
    public void job02MenuWrapsAndSelectRunsTheHighlightedEntry() throws Exception {
        int up = menu.getKeyCode(Canvas.UP);
        int down = menu.getKeyCode(Canvas.DOWN);
        menu.selectedIndex = 0;
        // Up from index 0 wraps to the last entry, 5, and down from 5 wraps back to 0.
        menu.keyPressed(up);
        assertEquals(5, menu.selectedIndex);
        menu.keyPressed(down);
        assertEquals(0, menu.selectedIndex);
        menu.keyPressed(down);
        menu.keyPressed(down);
        Image screen = Image.createImage(menu.width, menu.height);
        menu.paint(screen.getGraphics());
        // After two downs index 2 is highlighted. Its row at y = 2 * 16 carries that colour on the
        // right edge, while row 0 stays white.
        assertEquals(0xE0E2E3, pixel(screen, menu.width - 1, 2 * 16));
        assertEquals(0xFFFFFF, pixel(screen, menu.width - 1, 0));
        Alert a = alert(menu.selectedIndex);
        assertEquals("High score", a.getTitle());
        dismiss(a);
    }

    @Test
    public void job03NewGameResetsTheRoundAndSetsTheRowsMoving() throws Exception {
        // Each value is dirtied first so the asserts prove New Game reset it.
        game.lives = 1;
        game.gold = 9;
        game.frameDelay = 50;
        game.diverState = 3;
        select(0);
        shows(game);
        assertEquals(3, game.lives);
        assertEquals(0, game.gold);
        assertEquals(200, game.frameDelay);
        assertEquals(0, game.diverState);
        // Row 3 advancing shows the loop is running.
        waitUntil("rows move", () -> game.row3Count > 0);
    }

    @Test
    public void job04aDiverMovesBetweenBoatAndChest() throws Exception {
        newGame();
        freeze();
        // Left at state 0 changes nothing.
        press(Canvas.LEFT);
        assertEquals(0, game.diverState);
        // KEY_NUM3 moves right like RIGHT, so together they reach state 2.
        game.keyPressed(Canvas.KEY_NUM3);
        press(Canvas.RIGHT);
        assertEquals(2, game.diverState);
        // Five more moves from 2 would reach 7, but the diver stops at 6.
        for (int i = 0; i < 5; i++)
            press(Canvas.RIGHT);
        assertEquals(6, game.diverState);
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(4, game.diverState);
    }

    @Test
    public void job04bDiverStepsBackToTheBoatOnlyWithGold() throws Exception {
        newGame();
        freeze();
        press(Canvas.RIGHT);
        // Without gold, left from state 1 is refused.
        press(Canvas.LEFT);
        assertEquals(1, game.diverState);
        game.carryingGold = true;
        press(Canvas.LEFT);
        assertEquals(0, game.diverState);
    }

    @Test
    public void job05aGoldIsPickedUpAndDelivered() throws Exception {
        newGame();
        freeze();
        for (int i = 0; i < 6; i++)
            press(Canvas.RIGHT);
        assertEquals(6, game.diverState);
        // Painting carries the pickup from 6 through 7 and back to 5, adding 1 gold.
        paintUntil(() -> game.diverState == 7);
        paintUntil(() -> game.diverState == 5);
        assertEquals(1, game.gold);
        for (int i = 0; i < 5; i++)
            press(Canvas.LEFT);
        Image screen = paintUntil(() -> !game.carryingGold);
        assertEquals(4, game.gold);
        game.paint(screen.getGraphics());
        boolean inked = false;
        // Any non-white pixel in this 16 x 13 box counts as the gold figure being drawn.
        for (int x = 109; x < 125; x++)
            for (int y = 3; y < 16; y++)
                inked |= pixel(screen, x, y) != 0xFFFFFF;
        assertTrue("gold count drawn", inked);
    }

    @Test
    public void job05bOnlyThreePickupsCountBetweenDeliveries() throws Exception {
        newGame();
        freeze();
        game.diverState = 5;
        // Four pickups without delivering yield only 3 gold.
        for (int i = 0; i < 4; i++) {
            press(Canvas.RIGHT);
            paintUntil(() -> game.diverState == 5);
        }
        assertEquals(3, game.gold);
        // Delivery adds 3, making 6, and the next pickup counts again, giving 7.
        game.diverState = 0;
        paintUntil(() -> !game.carryingGold);
        game.diverState = 5;
        press(Canvas.RIGHT);
        paintUntil(() -> game.diverState == 5);
        assertEquals(7, game.gold);
    }

    @Test
    public void job05cPaceQuickensWithGold() {
        // Each pair is gold and the frame delay expected for it; gold 4 keeps 200 and gold 400
        // gives 10.
        int[][] paces = {{4, 200}, {5, 150}, {20, 100}, {50, 70}, {100, 50}, {200, 30}, {400, 10}};
        for (int i = 0; i < paces.length; i++) {
            // Reset to 200 each time so only gold decides the result.
            game.frameDelay = 200;
            game.gold = paces[i][0];
            game.updateSpeed();
            assertEquals("gold " + paces[i][0], paces[i][1], game.frameDelay);
        }
    }

    @Test
    public void job05dLivesRefillAt200GoldOnceAGame() throws Exception {
        newGame();
        game.lives = 1;
        // Delivering 3 from 197 crosses 200 and refills lives to 3. lifeBonusState 2 marks the
        // refill as used, so the second crossing leaves lives at 1.
        game.gold = 197;
        game.carryingGold = true;
        paintUntil(() -> !game.carryingGold);
        assertEquals(3, game.lives);
        waitUntil("refill used", () -> game.lifeBonusState == 2);
        game.lives = 1;
        game.gold = 197;
        game.carryingGold = true;
        paintUntil(() -> !game.carryingGold);
        assertEquals(1, game.lives);
    }

    @Test
    public void job06CaughtOnlyAtTheRowsFullExtent() throws Exception {
        newGame();
        game.gold = 7;
        freeze();
        for (int i = 0; i < 3; i++)
            game.keyPressed(Canvas.KEY_NUM3);
        // Rows are placed by hand. Row 3 sits one short of its full extent and moves outward;
        // phase 3 selects its tick.
        game.topRowCount = 1;
        game.rowDirections[0] = 1;
        game.row2Count = 0;
        game.rowDirections[1] = 0;
        game.row3Count = 3;
        game.rowDirections[2] = 1;
        game.phase = 3;
        step();
        // Row 3 reaches 4, yet the diver at state 3 is not caught on this tick.
        assertEquals(4, game.row3Count);
        assertEquals(3, game.diverState);
        game.phase = 3;
        step();
        // The next tick catches him and plays frames to state 9. The round then restarts with one
        // life fewer, the diver and row 3 reset, and gold kept.
        waitUntil("caught frames", () -> game.diverState == 9);
        waitUntil("round restarts", () -> game.running);
        assertEquals(2, game.lives);
        assertEquals(0, game.diverState);
        assertEquals(0, game.row3Count);
        assertEquals(7, game.gold);
    }

    @Test
    public void job07PauseAndContinueKeepTheRound() throws Exception {
        newGame();
        game.gold = 5;
        // KEY_NUM2 pauses to the menu, and Continue must resume with gold intact.
        game.keyPressed(Canvas.KEY_NUM2);
        shows(menu);
        assertFalse(game.running);
        select(1);
        shows(game);
        assertTrue(game.running);
        assertEquals(5, game.gold);
        freeze();
        // A catch is set up at state 1; pausing during its frames must not let their end restart
        // the loop.
        game.diverState = 1;
        game.topRowCount = 3;
        game.rowDirections[1] = 0;
        game.phase = 0;
        step();
        game.keyPressed(Canvas.KEY_NUM2);
        shows(menu);
        assertFalse("paused while caught", game.running);
        waitUntil("caught frames end", () -> game.diverState == 0);
        Thread.sleep(50);
        assertFalse("still paused", game.running);
    }

    @Test
    public void job08aGameOverWithGoldEqualToTheRecordAsksForAName() throws Exception {
        newGame();
        // Gold equal to the record of 10 counts as a new high score.
        gameOver(10);
        waitUntil("name entry", () -> ocean.display.getCurrent() instanceof NameEntryBox);
        NameEntryBox box = (NameEntryBox) ocean.display.getCurrent();
        box.setString("Bob");
        box.commandAction(box.okCommand, box);
        shows(menu);
        waitUntil("round reset", () -> game.lives == 3);
        menu.scoreStore.loadScore();
        assertEquals("Bob", menu.scoreStore.playerName);
        assertEquals(10, menu.scoreStore.score);
    }

    @Test
    public void job08bGameOverBelowTheRecordKeepsIt() throws Exception {
        newGame();
        // Gold of 9, below the record, goes straight back to the menu with Ann's record unchanged.
        gameOver(9);
        shows(menu);
        waitUntil("round reset", () -> game.gold == 0);
        menu.scoreStore.loadScore();
        assertEquals("Ann", menu.scoreStore.playerName);
        assertEquals(10, menu.scoreStore.score);
    }

    @Test
    public void job09HighScoreIsSeededOnceAndKept() throws Exception {
        RecordStore.deleteRecordStore("Score");
        // Building a MenuCanvas on an empty store seeds one default record.
        new MenuCanvas(ocean.display, ocean);
        Alert a = alert(2);
        assertEquals("SampleWorks: score-0", a.getString());
        dismiss(a);
        menu.scoreStore.updateScore("Cy", 1, 5);
        // A second construction must keep Cy's score and add no record.
        new MenuCanvas(ocean.display, ocean);
        assertEquals(1, menu.scoreStore.getRecordCount());
        a = alert(2);
        assertEquals("Cy: score-5", a.getString());
        dismiss(a);
    }

    @Test
    public void job10InstructionsStayUntilDismissed() throws Exception {
        Alert a = alert(3);
        assertTrue(a.getString().contains("2 - Pause the game."));
        dismiss(a);
    }

    @Test
    public void job11AboutStaysUntilDismissed() throws Exception {
        Alert a = alert(4);
        assertTrue(a.getString().startsWith("Octo Feelers\nVersion 1.2.1"));
        dismiss(a);
    }

    @Test
    public void job12ExitEndsTheMidlet() throws Exception {
        select(5);
        // Ocean is gone once the bridge reports a different current MIDlet.
        waitUntil("the host takes over", () -> MIDletBridge.getCurrentMIDlet() != ocean);
    }
}
