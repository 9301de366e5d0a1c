/*
 * Plays a whole cup from the main menu through the running game. It picks the second player and
 * checks the bracket and the drawn opponent. It then loops, pressing FIRE only to serve or to pass
 * the between-match screens, until screen 10, and finally checks the round reached and the move to
 * the high-score board. Screen numbers are the game's own currentScreen values, read through Phone
 * by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest {
    @Test
    public void aCupGoesFromPlayerSelectThroughItsMatchesToTheLossScreen() throws Exception {
        Phone phone = new Phone(1).toMenu();
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 8);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 3);
        assertEquals("the second player was chosen", 2, phone.i("playerNumber"));
        // Column 1 of a bracket row reads here as 1 on the chosen player's row; below, every row
        // holding the opponent's number carries 2 there.
        assertEquals(1, ((int[][]) phone.get("bracket"))[1][1]);
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 4);
        int opponent = phone.i("opponentNumber");
        for (int[] row : (int[][]) phone.get("bracket")) {
            assertTrue(row[0] != opponent || row[1] == 2);
        }
        phone.press(Phone.FIRE);
        Phone.waitFor(() -> phone.i("currentScreen") == 5);

        // The player serves when it is his turn but never returns a ball: the computer wins
        // every point, so after three group matches the player is not seeded.
        boolean scored = false;
        // Ten minutes of wall time bound the whole cup, and the failure message names the screen
        // it stuck on.
        long end = System.currentTimeMillis() + 600000;
        while (phone.i("currentScreen") != 10) {
            assertTrue("still playing at screen " + phone.i("currentScreen"), System.currentTimeMillis() < end);
            int screen = phone.i("currentScreen");
            // FIRE goes in on screen 5 only while matchState is 0, serving is set and turn is 0,
            // so no key ever reaches a rally.
            if (screen == 5 && phone.i("matchState") == 0 && phone.b("serving") && phone.i("turn") == 0) {
                phone.press(Phone.FIRE);
            } else if (screen == 3 || screen == 4 || screen == 6) {
                phone.press(Phone.FIRE);
            }
            // Column 2 of the computer's row is its shown point value, so 15 at any poll proves it
            // won a point.
            scored |= ((int[][]) phone.get("matchScore"))[1][2] == 15;
            Thread.sleep(100);
        }
        assertTrue("the computer scored a point", scored);
        assertEquals("knocked out after the group rounds", 4, phone.i("cupRound"));
        int[][] bracket = (int[][]) phone.get("bracket");
        for (int[] row : bracket) {
            assertTrue(row[1] != 1 || row[2] < 9);
        }
        phone.press(Phone.FIRE);
        // FIRE on screen 10 hands the display to a HighScoreCanvas, and the canvas's nextPhase is
        // then 7, the main-menu value the other tests wait for.
        Phone.waitFor(() -> phone.current().getClass().getName().equals("HighScoreCanvas"));
        assertEquals(7, phone.i("nextPhase"));
    }
}
