/**
 * Worker thread that asks the MIDlet to open the URL from GameCanvas.getUrl. Whether the request
 * succeeds or throws, the finally block then destroys and ends the MIDlet.
 */
final class PlatformLinkThread extends Thread {
    private GameCanvas owner;

    PlatformLinkThread(GameCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            GameMidlet.instance.platformRequest(GameCanvas.getUrl(owner));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
                owner.midlet.destroyApp(true);
                owner.midlet.notifyDestroyed();
        }
    }
}
