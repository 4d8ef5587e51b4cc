/*
 * Stand-in for the game's registration server (not the real server, which is not rebuilt). It
 * answers the GET that GameCanvas.postRegistration sends at the episode's end as a server that
 * saved the registration would: status 200 and the single byte 2. The game keeps its URL and
 * reaches this server through the JVM's http.proxyHost and http.proxyPort, so the request line
 * carries the whole URL.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public final class RegistrationServer implements Runnable {

    private final ServerSocket socket;

    /**
     * The query of each registration saved so far.
     */
    final Vector saved = new Vector();

    public RegistrationServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    answer(client);
                } finally {
                    client.close();
                }
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String request = in.readLine();
        String line = in.readLine();
        while (line != null && line.length() > 0) {
            line = in.readLine();
        }
        OutputStream out = client.getOutputStream();
        int query = request == null ? -1 : request.indexOf("/sreg/jsai_reg.php?");
        if (request != null && request.startsWith("GET ") && query >= 0) {
            String registration = request.substring(query + 19, request.lastIndexOf(' '));
            saved.addElement(registration);
            System.out.println("registration saved: " + registration);
            out.write("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: 1\r\n\r\n".getBytes("ISO-8859-1"));
            out.write(2);
        } else {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
        }
        out.flush();
    }

    /**
     * Serves on 127.0.0.1 at the port given, 8080 by default, until stopped.
     */
    public static void main(String[] args) throws IOException {
        RegistrationServer server = new RegistrationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("registration server stand-in on 127.0.0.1:" + server.getPort());
        server.run();
    }
}
