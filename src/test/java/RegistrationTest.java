import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * The episode's end: registration over HTTP through postRegistration, with the registration
 * server stand-in on a loopback port reached as the HTTP proxy.
 */
public class RegistrationTest {

    private static void proxyAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * From a new game to the YES/NO question of the end screen.
     */
    private static Phone toQuestion() {
        Phone p = new Phone().toScene20();
        p.press(49, -5, -5, -4, -5);
        assertEquals(1999, p.scene());
        p.press(-5);
        return p;
    }

    @Test
    public void yesSavesWithTheServerRunning() throws Exception {
        RegistrationServer server = new RegistrationServer(0);
        new Thread(server).start();
        try {
            proxyAt(server.getPort());
            Phone p = toQuestion();
            p.press(-4);
            p.press(-5);
            assertEquals(1, server.saved.size());
            assertEquals("uid=1&sid=SERVICE_ID&k=0", server.saved.elementAt(0));
            // The saved text has two lines from y 40; the error text runs on to y 100.
            assertTrue(p.white(0, 40, 240, 30));
            assertFalse(p.white(0, 72, 240, 40));
            p.press(-5);
            assertEquals(0, p.state());
        } finally {
            server.close();
        }
    }

    @Test
    public void yesWithoutTheServerShowsTheError() throws Exception {
        ServerSocket unused = new ServerSocket(0);
        int port = unused.getLocalPort();
        unused.close();
        proxyAt(port);
        Phone p = toQuestion();
        p.press(54, -5);
        assertTrue(p.white(0, 72, 240, 40));
        p.press(-5);
        assertEquals(0, p.state());
    }

    @Test
    public void noShowsTheHintAndStarMoves() {
        Phone p = toQuestion();
        assertFalse(p.white(12, 32, 5, 12));
        p.press(-3);
        assertTrue(p.white(12, 32, 5, 12));
        p.press(52);
        assertFalse(p.white(12, 32, 5, 12));
        p.press(-5);
        // The hint runs from y 30 to 90.
        assertTrue(p.white(0, 75, 240, 15));
        p.press(-5);
        assertEquals(0, p.state());
    }
}
