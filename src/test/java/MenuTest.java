/*
 * Opens one phone for the whole class and checks the main menu's cursor and the options, help and
 * about screens it opens. Each test ends back at nextPhase 7, so the next one starts from the
 * menu. select moves only with RIGHT and relies on the wrap-around that the first test checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens without starting a game: options, help, about. */
public class MenuTest {
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone(1);
        // logos (step 2, then 3) and "press any key" (step 5) come before the menu
        assertEquals(0, phone.i("nextPhase"));
        // toMenu waits for logo step 5 and presses FIRE to reach nextPhase 7.
        phone.toMenu();
    }

    /** Walks the menu cursor to entry n, as the player does with left and right. */
    static void select(int n) throws Exception {
        // Ends only when the index matches; because the menu wraps, RIGHT reaches any entry from
        // anywhere.
        while (phone.i("mainMenuIndex") != n) {
            phone.press(Phone.RIGHT);
        }
    }

    @Test
    public void menuEntriesWrapAroundAtBothEnds() throws Exception {
        select(1);
        // LEFT from entry 1 lands on 6, and RIGHT from 6 lands on 1, so the cursor runs over 1 to
        // 6.
        phone.press(Phone.LEFT);
        assertEquals(6, phone.i("mainMenuIndex"));
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.i("mainMenuIndex"));
    }

    @Test
    public void optionsToggleTheSoundAndGoBack() throws Exception {
        select(2);
        phone.press(Phone.FIRE);
        // nextPhase 8 is the options screen; its left soft key flips musicOn on each press.
        Phone.waitFor(() -> phone.i("nextPhase") == 8);
        boolean before = phone.b("musicOn");
        phone.press(Phone.SOFT_LEFT);
        assertEquals(!before, phone.b("musicOn"));
        phone.press(Phone.SOFT_LEFT);
        // Two flips restore the setting, so the test leaves the sound as it found it.
        assertEquals(before, phone.b("musicOn"));
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> phone.i("nextPhase") == 7);
    }

    @Test
    public void helpTopicOpensItsPagedText() throws Exception {
        select(3);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("nextPhase") == 3);
        // the first topic (the introduction) has two pages
        phone.press(Phone.FIRE);
        // nextPhase 6 shows a topic's text; pages count from 1 up to lastTextPage.
        Phone.waitFor(() -> phone.i("nextPhase") == 6);
        assertEquals(2, phone.i("lastTextPage"));
        assertEquals(1, phone.i("textPage"));
        phone.press(Phone.DOWN);
        assertEquals(2, phone.i("textPage"));
        phone.press(Phone.DOWN);
        // DOWN on the last page stays there rather than wrapping.
        assertEquals(2, phone.i("textPage"));
        phone.press(Phone.UP);
        assertEquals(1, phone.i("textPage"));
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> phone.i("nextPhase") == 3);
        // Leaving the topic clears the text buffer.
        assertEquals(null, phone.get("text"));
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> phone.i("nextPhase") == 7);
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        select(4);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("nextPhase") == 4);
        assertTrue(phone.i("lastTextPage") >= 1);
        // The about text is a char array, so it is wrapped in a String before its start is
        // compared.
        assertTrue(new String((char[]) phone.get("text")).startsWith("\u5173\u4e8e"));
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> phone.i("nextPhase") == 7);
    }
}
