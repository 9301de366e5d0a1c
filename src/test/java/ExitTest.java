import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        Phone phone = new Phone(1).toMenu();
        // One LEFT from the menu's starting entry wraps to the exit entry.
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        // the game loop stops, then destroyApp clears the display and tells the phone it is done
        Phone.waitFor(() -> !phone.b("running"));
        Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
