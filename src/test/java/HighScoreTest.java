/*
 * Runs stubs/ScoreServer.java as a child JVM on a free port, points the game's HTTP proxy at it,
 * and drives HighScoreCanvas through its states by keys and reflection. The tests run in name
 * order and share one phone, one server and the in-memory record store. a_ names, saves and
 * uploads a score. b_ reads it back from the menu, then kills the server to see the failure text.
 * c_ feeds answers straight to parseResponse on the board b_ left current. The state numbers are
 * the board's own values as the assertions see them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The high-score table: a score submitted after a cup, then the query from the main menu, with
 * the score server stand-in (stubs/ScoreServer.java) on this machine as the online board.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest {
    /**
     * Shared by all three tests; b_ destroys it early, and stop destroys it again at the end.
     */
    static Process server;
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a port number that the OS reported free, which
        // is then passed to the server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The JDK's source launcher runs the single .java file directly; merging stderr into
        // stdout lets readLine see an error as well as the start message.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its first line, so the phone starts only once the server
        // listens.
        assertTrue(out.readLine().startsWith("ScoreServer on"));
        // The port goes to Phone as http.proxyPort, so every HTTP request the game makes lands on
        // this server.
        phone = new Phone(port).toMenu();
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    /**
     * Waits up to Phone's default ten seconds for a HighScoreCanvas to be current, then returns
     * that object.
     */
    static Object board() throws Exception {
        Phone.waitFor(() -> phone.current().getClass().getName().equals("HighScoreCanvas"));
        return phone.current();
    }

    /**
     * Looks up the field through Phone.field, which also searches the superclasses and makes it
     * accessible.
     */
    static Object get(Object board, String name) throws Exception {
        return Phone.field(board.getClass(), name).get(board);
    }

    static int state(Object board) throws Exception {
        return (Integer) get(board, "state");
    }

    /** Types into the form's text field and picks its OK command. */
    static void enter(Object board, String text) throws Exception {
        // The text form replaces the board on the display, so the test waits for it before filling
        // its first item.
        Phone.waitFor(() -> phone.current() instanceof Form);
        Form form = (Form) phone.current();
        ((TextField) form.get(0)).setString(text);
        // Calls commandAction directly with the board's own okCommand, just as a press of OK
        // would.
        Phone.call(board, "commandAction", (Command) get(board, "okCommand"), form);
    }

    /**
     * Arrays.toString joins with ", " and prints empty slots as null, which c_ relies on when it
     * cuts at ", null".
     */
    static String lines(Object board) throws Exception {
        return Arrays.toString((String[]) get(board, "netLines"));
    }

    @Test
    public void a_submittedScoreIsNamedSavedAndUploaded() throws Exception {
        // as the game does at the end of a cup
        Object made = phone.canvas.getClass().getClassLoader().loadClass("HighScoreCanvas")
                .getConstructor(Display.class, Displayable.class)
                .newInstance(Display.getDisplay(phone.midlet), phone.canvas);
        // Called on a fresh board as the game does at the end of a cup; 500 is the score that
        // later shows up in names, scores and the online lines.
        Phone.call(made, "submitScore", 130, 500);
        Object board = board();
        // State 1 is the name step; the phone-number step, state 9, goes back to it with
        // SOFT_RIGHT.
        assertEquals(1, state(board));
        phone.press(Phone.SOFT_LEFT);
        // An empty name is refused with an Alert, and the next enter waits for the form to come
        // back.
        enter(board, "");
        Phone.waitFor(() -> phone.current() instanceof Alert);
        enter(board, "\u5f20\u4e09\u674e\u56db\u4e94");
        // five wide characters are too long
        Phone.waitFor(() -> phone.current() instanceof Alert);
        // the form body carries '&', '=' and ' ' of the name to the server as they are
        enter(board, "A&B=C D");
        board();
        phone.press(Phone.SOFT_LEFT);
        // A valid name moves the board on to state 9, the phone-number step.
        Phone.waitFor(() -> state(board) == 9);
        // back from the phone number to the name and on again: the score is in the table once
        phone.press(Phone.SOFT_RIGHT);
        // Going back from the phone number to the name must not store the score again, which the
        // next check proves.
        Phone.waitFor(() -> state(board) == 1);
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> state(board) == 9);
        // Only the first row holds the new score; the second still shows the table's text for an
        // empty row.
        assertArrayEquals(new String[] {"A&B=C D", "\u65e0\u6570\u636e"},
                Arrays.copyOf((String[]) get(board, "names"), 2));
        phone.press(Phone.SOFT_LEFT);
        enter(board, "1380013");
        board();
        phone.press(Phone.SOFT_LEFT);
        // After the number, the board returns to state 0; FIRE then queries the server and ends in
        // state 4.
        Phone.waitFor(() -> state(board) == 0);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> state(board) == 4);
        assertTrue((Boolean) get(board, "online"));
        // The uploaded row comes back as rank 1 with the name and 500, followed by a blank line
        // and the player's rank line.
        assertTrue(lines(board), lines(board).startsWith("[1, A&B=C D, 500, , \u60a8\u7684\u6392\u540d\uff1a, \u7b2c 1,"));

        // the next start reads the table back from the record store
        Object again = board.getClass().getConstructor(Display.class, Displayable.class)
                .newInstance(Display.getDisplay(phone.midlet), phone.canvas);
        // A second board built on the same display reads the table from the record store, so the
        // saved row is there at once.
        assertArrayEquals(new String[] {"A&B=C D", "500"},
                new String[] {((String[]) get(again, "names"))[0], ((String[]) get(again, "scores"))[0]});
        // SOFT_RIGHT leaves state 4 for 0, and a second SOFT_RIGHT hands the display back to the
        // game canvas.
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> state(board) == 0);
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> phone.current() == phone.canvas);
    }

    @Test
    public void b_theMenuQueryShowsTheLocalTableThenTheOnlineBoardOrTheFailure() throws Exception {
        // The canvas is back in its main menu, nextPhase 7, before the cursor is moved.
        Phone.waitFor(() -> phone.i("nextPhase") == 7);
        // LEFT walks the wrapping menu to entry 5; six presses cover every entry, so a cursor that
        // never reaches it fails the assertion instead of looping.
        for (int n = 0; n < 6 && phone.i("mainMenuIndex") != 5; n++) {
            phone.press(Phone.LEFT);
        }
        assertEquals(5, phone.i("mainMenuIndex"));
        phone.press(Phone.FIRE);
        Object board = board();
        assertEquals(0, state(board));
        // The name from a_ is still first, since the tests share the phone and its record store.
        assertEquals("A&B=C D", ((String[]) get(board, "names"))[0]);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> state(board) == 4);
        assertTrue((Boolean) get(board, "online"));
        assertTrue(lines(board), lines(board).contains("\u60a8\u7684\u6700\u9ad8\u5206:500"));

        // Waiting for the process to exit makes sure the next query finds nothing listening.
        server.destroy();
        server.waitFor();
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> state(board) == 0);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> state(board) == 4);
        assertFalse((Boolean) get(board, "online"));
        assertTrue(lines(board), lines(board).startsWith("[\u7f51\u7edc\u8fde\u63a5\u5931\u8d25"));
    }

    @Test
    public void c_theBoardAnswerGivesRowsAndTheRankOrTheBest() throws Exception {
        Object board = phone.current();
        // In state 2 the answer's third field, the rank of the submitted score (3 here), ends the
        // lines; in state 3 the second field, best 900 and best rank 2, is shown instead.
        Phone.field(board.getClass(), "state").set(board, 2);
        Phone.call(board, "parseResponse", ":|900:2|3:1|Bob|1200|2|Ann|900|");
        assertEquals("[1, Bob, 1200, 2, Ann, 900, , \u60a8\u7684\u6392\u540d\uff1a, \u7b2c 3",
                lines(board).substring(0, lines(board).indexOf(", null")));
        Phone.field(board.getClass(), "state").set(board, 3);
        Phone.call(board, "parseResponse", ":|900:2|3:1|Bob|1200|");
        assertTrue(lines(board), lines(board).startsWith("[1, Bob, 1200, , \u60a8\u7684\u6700\u9ad8\u5206:900, \u6700\u9ad8\u7f51\u7edc\u6392\u540d:2,"));
        // An answer with best 0, no best rank and no rows gives the empty-board text.
        Phone.call(board, "parseResponse", ":|0:-|1:");
        assertTrue(lines(board), lines(board).startsWith("[ , \u76ee\u524d\u6ca1\u6709\u73a9\u5bb6"));
        // an empty answer reads as the empty board too, not as the lines before it
        Phone.call(board, "parseResponse", ":|900:2|3:1|Bob|1200|");
        Phone.call(board, "parseResponse", "");
        assertTrue(lines(board), lines(board).startsWith("[ , \u76ee\u524d\u6ca1\u6709\u73a9\u5bb6"));
    }
}
