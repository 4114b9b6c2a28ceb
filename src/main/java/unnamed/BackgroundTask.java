package unnamed;

/**
 * Started once by the MIDlet: opens the connection to the catalog server and asks for the news.
 */
public final class BackgroundTask implements Runnable {

    public final void run() {
        // App must exist before connect; if connect fails, the news request is dropped.
        new App();
        App.instance.connect();
        App.instance.sendMessage("<news></news>");
    }
}
