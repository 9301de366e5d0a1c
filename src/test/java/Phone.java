import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GTSMIDlet headless in MicroEmulator (record stores in memory, the test resources beside
 * its own) and drives it by its keys.
 * The MIDlet's classes come from MicroEmulator's MIDlet class loader, so the game's fields are
 * read by reflection on the objects it made.
 */
final class Phone {
    /**
     * Device key codes. keyCodeToMask maps -1 to -5 like the digit keys 2, 8, 4, 6 and 5 (see
     * RulesTest).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    final DisplayAccess display;
    final Object canvas;

    /** Starts the game; http.proxyPort, when set, sends its HTTP to a server on this machine. */
    Phone(int proxyPort) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        // A 176 x 208 screen; target/test-classes holds the game and its resources.
        Headless.main(new String[] {"--appclasspath", "target/test-classes", "--resizableDevice", "176", "208", "GTSMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // engine is a static field of the MIDlet class, so get(null) reads it.
        canvas = midlet.getClass().getField("engine").get(null);
        // The constructor returns only once the game canvas is shown.
        waitFor(() -> display.getCurrent() == canvas);
    }

    /** From the logos to the main menu. */
    Phone toMenu() throws Exception {
        waitFor(() -> i("logoStep") == 5);
        press(FIRE);
        waitFor(() -> i("nextPhase") == 7);
        return this;
    }

    void press(int key) throws Exception {
        // The key is held 200 ms and then the code waits 200 ms after release, so the game's
        // frames see the key down and then up.
        hold(key, 200);
    }

    void hold(int key, long ms) throws Exception {
        display.keyPressed(key);
        Thread.sleep(ms);
        display.keyReleased(key);
        Thread.sleep(200);
    }

    Displayable current() {
        return display.getCurrent();
    }

    Object get(String name) throws Exception {
        return field(canvas.getClass(), name).get(canvas);
    }

    void set(String name, Object value) throws Exception {
        field(canvas.getClass(), name).set(canvas, value);
    }

    int i(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    boolean b(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    /** Calls a method of the game (or any object of the MIDlet) by name. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target calls a static method, invoked with null.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                // Methods match by name and argument count only; the first match wins, with
                // subclasses searched before superclasses.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Field field(Class<?> c, String name) throws Exception {
        // Walks up the class chain, because the field may be declared in a superclass.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
