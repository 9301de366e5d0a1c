/*
 * Starts a match from the menu, opens the pause menu with SOFT_LEFT, and walks its rows with UP
 * and DOWN. It checks that the music row toggles musicOn, that the continue row clears paused and
 * frozen on the same screen, and that the first row returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuContinuesTogglesMusicAndLeavesForTheMainMenu() throws Exception {
        Phone phone = new Phone(1).toMenu();
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 8);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 3);

        phone.press(Phone.SOFT_LEFT);
        assertTrue(phone.b("paused"));
        // The pause menu opens on pauseMenuRow 1; two DOWN presses reach the music row, and from
        // the opening row one UP reaches the main-menu row.
        assertEquals(1, phone.i("pauseMenuRow"));
        // the third row switches the music with left or right
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        boolean music = phone.b("musicOn");
        phone.press(Phone.RIGHT);
        // RIGHT on the music row flips musicOn.
        assertEquals(!music, phone.b("musicOn"));
        // the second row continues
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertFalse(phone.b("paused"));
        // Continuing also clears frozen, and the match stays on screen 3.
        assertFalse(phone.b("frozen"));
        assertEquals(3, phone.i("currentScreen"));
        // the first row goes back to the main menu
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("nextPhase") == 7);
        assertFalse(phone.b("paused"));
        // Leaving for the menu resets originX to 0.
        assertEquals(0, phone.i("originX"));
    }
}
