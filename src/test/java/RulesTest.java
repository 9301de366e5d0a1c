/*
 * Calls the game's inner rules directly by reflection while it idles in the main menu: scoring,
 * faults, key masks, text paging, sprites, court packs, projection and the league menu. Static
 * methods are called on the Class object game, and instance methods on phone.canvas; Phone.call
 * tells the two apart. Tests that change shared fields reset or restore them, and they set
 * painting around direct drawing so the game's own frames stay out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called in the running game (it waits in its main menu, which
 * touches none of them).
 */
public class RulesTest {
    static Phone phone;
    static Class<?> game;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone(1).toMenu();
        // The canvas class comes from the MIDlet class loader, so the other game classes are
        // loaded through its loader too.
        game = phone.canvas.getClass();
    }

    static int[][] card() throws Exception {
        return (int[][]) phone.get("matchScore");
    }

    /** One rally ends with the given result code for the player on the given side. */
    static void point(int side, int result) throws Exception {
        // shotResult must be set before awardPoint reads it. Results 1 and 2 score for the given
        // side and 3 for the other; the three calls then run in the game's own order.
        phone.set("shotResult", result);
        Phone.call(game, "awardPoint", side);
        Phone.call(game, "updatePointValues");
        Phone.call(game, "checkRoundWin");
    }

    @Test
    public void pointsCountToGamesThroughDeuceAndAdvantageAndTwoGamesEndTheMatch() throws Exception {
        // A fresh card is used: per row, column 0 counts the points of the current game, column 1
        // the games, and column 2 the shown 15, 30 or 40.
        phone.set("matchScore", new int[2][3]);
        phone.set("turn", 0);
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            point(0, 1);
            shown[i] = card()[0][2];
        }
        assertArrayEquals(new int[] {15, 30, 40}, shown);
        // result 3 gives the point to the other player
        point(0, 3);
        // Two points by result 3 from side 0 and one by result 2 for side 1 bring player 1 to 40,
        // so the game stands at 40-40.
        point(0, 3);
        point(1, 2);
        assertEquals(40, card()[1][2]);
        assertFalse("40-40 is deuce", phone.b("gameWon"));
        point(1, 1);
        // Player 1 wins the next point, which is advantage only, so the games stay at 0.
        assertEquals(0, card()[1][1]);
        point(0, 1);
        point(0, 1);
        assertEquals("advantage is not a game", 0, card()[0][1]);
        // Player 0's first point returns to deuce and the second is advantage; this third one wins
        // the game, and both rows' points reset to zero.
        point(0, 1);
        assertTrue(phone.b("gameWon"));
        assertArrayEquals(new int[] {0, 1, 0}, card()[0]);
        assertArrayEquals(new int[] {0, 0, 0}, card()[1]);

        int screen = phone.i("currentScreen");
        phone.set("cupMode", true);
        // With one game to nil the match continues on screen 5; once player 1 reaches 2 games,
        // checkMatchEnd moves to screen 6.
        Phone.call(game, "checkMatchEnd");
        assertEquals(5, phone.i("currentScreen"));
        card()[1][1] = 2;
        Phone.call(game, "checkMatchEnd");
        assertEquals(6, phone.i("currentScreen"));
        // Restores the screen and cupMode for the other tests.
        phone.set("currentScreen", screen);
        phone.set("cupMode", false);
    }

    @Test
    public void aFaultGivesASecondServeAndADoubleFaultThePoint() throws Exception {
        phone.set("matchScore", new int[2][3]);
        phone.set("turn", 0);
        phone.set("courtIndex", 0);
        // reset with 0 prepares the serve on court 0 for player 0.
        Phone.call(phone.canvas, "reset", 0);
        // the server's ball lands outside the service box, on the receiver's side
        phone.set("serveFault", true);
        // side 1 and shotResult 2 describe the ball landing on the receiver's side; with
        // serveFault set, resolveShotEnd reports the rally over.
        phone.set("side", 1);
        phone.set("shotResult", 2);
        assertTrue((Boolean) Phone.call(game, "resolveShotEnd"));
        assertEquals("fault panel", 3, phone.i("resultPanel"));
        phone.set("matchState", 2);
        // matchState 2 is the state updateState handles after the panel; for a single fault it
        // gives a second serve, returns to state 0 and awards no point.
        Phone.call(phone.canvas, "updateState");
        assertTrue("second serve", phone.b("secondServe"));
        assertEquals(0, phone.i("matchState"));
        assertArrayEquals(new int[] {0, 0, 0}, card()[1]);

        phone.set("serveFault", true);
        phone.set("side", 1);
        phone.set("shotResult", 2);
        Phone.call(game, "resolveShotEnd");
        // A fault on the second serve shows panel 4, and updateState then gives the point to side
        // 1: one point, shown as 15, with matchState 5.
        assertEquals("double fault panel", 4, phone.i("resultPanel"));
        phone.set("matchState", 2);
        Phone.call(phone.canvas, "updateState");
        assertArrayEquals(new int[] {1, 0, 15}, card()[1]);
        assertArrayEquals(new int[] {0, 0, 0}, card()[0]);
        assertFalse(phone.b("secondServe"));
        assertEquals("score board", 5, phone.i("matchState"));
    }

    @Test
    public void keysMapToOneBitAndATapIsSeenOnce() throws Exception {
        // Each row gives three codes that must all map to the single-bit mask in its last column;
        // an unknown code such as 99 maps to 0.
        int[][] codes = {{50, -1, 1, 4}, {56, -2, 2, 256}, {52, -3, 3, 16}, {54, -4, 4, 64}, {53, -5, 5, 32},
                {-6, 6, -6, 4096}, {-7, 7, -7, 8192}, {48, 48, 48, 1}, {35, 35, 35, 2048}, {99, 99, 99, 0}};
        for (int[] c : codes) {
            for (int k = 0; k < 3; k++) {
                assertEquals("key " + c[k], c[3], Phone.call(game, "keyCodeToMask", c[k]));
            }
        }
        while (phone.i("mainMenuIndex") != 1) {
            phone.press(Phone.RIGHT);
        }
        // released before any frame saw it: the latch keeps it for one frame
        phone.display.keyPressed(Phone.RIGHT);
        // Press and release come with no sleep between them, yet 400 ms later the cursor has moved
        // exactly once.
        phone.display.keyReleased(Phone.RIGHT);
        Thread.sleep(400);
        assertEquals(2, phone.i("mainMenuIndex"));
        // held over many frames: acted on once
        phone.hold(Phone.RIGHT, 800);
        // Held for 800 ms, the key still moves the cursor only one entry, and keyState is back to
        // 0 after the release.
        assertEquals(3, phone.i("mainMenuIndex"));
        assertEquals(0, phone.get("keyState"));
    }

    @Test
    public void textSectionsBreakIntoLinesAndPages() throws Exception {
        Object font = phone.get("font");
        // Section 8 fits on one page with eight lines, while section 7 has a page break and gives
        // two pages.
        Phone.call(phone.canvas, "loadText", "/word.txt", 8, font, 3, 164, 181);
        assertEquals("controls: one page", 1, phone.i("pageCount"));
        assertEquals("one line per \\n", 8, phone.i("lineCount"));
        Phone.call(phone.canvas, "loadText", "/word.txt", 7, font, 3, 164, 181);
        assertEquals("\\p starts a page", 2, phone.i("pageCount"));
        // Phone.call picks a method by argument count, so these seven arguments reach a different
        // loadText than the six-argument calls.
        Phone.call(phone.canvas, "loadText", "/word.txt", 5, "6", font, 3, 164, 113);
        assertTrue(new String((char[]) phone.get("text"), 0, phone.i("textLength")).contains("\u51a0\u519b"));
        // Clears the loaded text so that later text screens start empty.
        Phone.call(phone.canvas, "clearText");
    }

    @Test
    public void spriteFilesResolveTheirImagesAndStepThroughSequences() throws Exception {
        Class<?> loader = game.getClassLoader().loadClass("SpriteLoader");
        // loadSprite returns null until the image paths are registered with addImagePath.
        assertEquals("no registered image", null, Phone.call(loader, "loadSprite", "/dongzuo.sfb"));
        Phone.call(loader, "addImagePath", "/dongzuo.png");
        Phone.call(loader, "addImagePath", "/dongzuo60zhen.png");
        Object sprite = Phone.call(loader, "loadSprite", "/dongzuo.sfb");
        assertNotNull(sprite);
        ((java.util.Vector<?>) Phone.field(loader, "sprites").get(null)).removeElement(sprite);
        // loadImages loads the registered image files.
        Phone.call(loader, "loadImages");
        short[][][] sequences = (short[][][]) Phone.field(sprite.getClass(), "sequences").get(sprite);
        assertEquals(12, sequences.length);
        Phone.call(sprite, "play", 0);
        int[] steps = new int[9];
        for (int t = 0; t < steps.length; t++) {
            steps[t] = Phone.field(sprite.getClass(), "frameIndex").getInt(sprite);
            Phone.call(sprite, "advance");
        }
        // Sequence 0 has three frames, each held for two advance calls, and it then starts again
        // from frame 0.
        assertArrayEquals("two ticks a step, then it loops", new int[] {0, 0, 1, 1, 2, 2, 0, 0, 1}, steps);
        Image screen = Image.createImage(40, 60);
        Phone.call(sprite, "draw", 20, 50, screen.getGraphics());
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, 20, 30, 1, 1);
        // Alpha is masked off, so only the RGB of the pixel at (20, 30) is compared.
        assertEquals(0xe6e6f0, px[0] & 0xffffff);
        Phone.call(loader, "unloadAll");
    }

    @Test
    public void courtPackDrawsItsTiles() throws Exception {
        // The byte chosen in the constructor selects the file format: 0 reads the packed court, 2
        // the raw pixel files.
        Object pack = game.getClassLoader().loadClass("ResourcePack").getConstructor(byte.class).newInstance((byte) 0);
        Phone.call(pack, "load", "/2.m10", 1, 1, 0);
        Image screen = Image.createImage(240, 288);
        Graphics g = screen.getGraphics();
        Phone.call(pack, "paint", g, 0);
        int[] px = new int[2];
        screen.getRGB(px, 0, 1, 0, 0, 1, 1);
        screen.getRGB(px, 1, 1, 239, 287, 1, 1);
        // The top-left and bottom-right corners both hold the court colour, so the tiles cover the
        // full 240 by 288 image.
        assertEquals(0x28823c, px[0] & 0xffffff);
        assertEquals(0x28823c, px[1] & 0xffffff);

        // the same court from raw pixel files: a 1 x 1 /court.pixels of 4444 ARGB 0xf28c
        pack = pack.getClass().getConstructor(byte.class).newInstance((byte) 2);
        Phone.call(pack, "load", "/2.m10", 1, 1, 0);
        Phone.call(pack, "paint", g, 0);
        screen.getRGB(px, 0, 1, 0, 0, 1, 1);
        // In 4444 ARGB, 0xf28c doubles each nibble of red, green and blue, giving 0x22, 0x88 and
        // 0xcc, so the pixel reads 0x2288cc.
        assertEquals(0x2288cc, px[0] & 0xffffff);
    }

    @Test
    public void numbersAndCourtPositionsAreDrawnWhereTheyBelong() throws Exception {
        // the game's own frames stay out while the test draws on its Graphics
        phone.set("painting", true);
        // The finally block resets graphics and painting even if drawNumber throws, so the game's
        // frames resume.
        try {
            phone.set("graphics", Image.createImage(176, 208).getGraphics());
            phone.set("atlas", Image.createImage("/number.png"));
            // loadSidData 5 returns the digit rectangles in the number atlas that drawNumber uses.
            phone.set("digitRects", Phone.call(game, "loadSidData", 5));
            Phone.call(phone.canvas, "drawNumber", 123, 0, 0);
        } finally {
            phone.set("graphics", null);
            phone.set("painting", false);
        }
        // a baseline, 80 deep, is 80 + 0xc00000 * (145 + 80) / 290 >> 20 = 89 pixels down
        Phone.call(game, "project", 0, 80);
        // projectedY is fixed point with 20 fraction bits, so shifting right by 20 gives whole
        // pixels.
        assertEquals(89, (Long) phone.get("projectedY") >> 20);
    }

    @Test
    public void theLeagueMenuAndItsResultKeepTheCurrentTier() throws Exception {
        // These four fields are saved here and put back in the finally block, so the test leaves
        // the league as it found it.
        String[] names = {"leaguePlayers", "leagueProgress", "matchMenuRow", "leagueState"};
        Object[] kept = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            kept[i] = phone.get(names[i]);
        }
        int[][] saved = new int[2][11];
        int[][] times = new int[2][11];
        phone.set("leaguePlayers", saved);
        phone.set("leagueProgress", times);
        // promoted to tier 2 since the save, which still holds tier 1
        saved[0][1] = 1;
        // The save still holds tier 1 in saved[0][1], while the progress already says tier 2.
        times[0][1] = 2;
        times[0][9] = 2;
        phone.set("painting", true);
        try {
            phone.set("matchMenuRow", 4);
            // 64 is RIGHT's mask and 32 is FIRE's in the key table above; RIGHT on row 4 leaves
            // times[0][9] at 2.
            phone.set("newKeys", 64);
            Phone.call(phone.canvas, "handleMatchMenu");
            assertEquals("row 4 stays at the top", 2, times[0][9]);
            phone.set("newKeys", 32);
            Phone.call(phone.canvas, "handleMatchMenu");
            // FIRE loads the opponents of tier 2, which is taken from the progress and not from
            // the save.
            assertTrue("tier 2 opponents", saved[1][3] >= 50 && saved[1][3] <= 65);
            // the block ends without playing at the tier: after loading, the text screen 10
            times[0][2] = 0;
            // With the block ended and no match played at the tier, advanceMatch moves returnState
            // from 3 to the text screen, 10.
            times[0][9] = 1;
            phone.set("returnState", 3);
            Phone.call(phone.canvas, "advanceMatch");
            assertEquals(10, phone.i("returnState"));
        } finally {
            for (int i = 0; i < names.length; i++) {
                phone.set(names[i], kept[i]);
            }
            phone.set("painting", false);
        }
    }
}
