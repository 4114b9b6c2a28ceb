/*
 * Loops forever: sleeps pingInterval milliseconds (200000, a little over three minutes), then
 * sends an alive message with the current city id through App, unless App has no instance or the
 * city id is "-1". An interrupted sleep is only logged, and the check still follows.
 */
package unnamed;

public final class KeepAliveThread implements Runnable {
  private int pingInterval = 200000;
  private boolean running = false;

  public final void run() {
    while(true) {
      try {
        Thread.sleep(this.pingInterval);
      } catch (InterruptedException e) {
        System.err.println("own:: Interrupted: " + e.getMessage());
      }

      if (App.instance != null && !CatalogStore.instance.getCityId().equals("-1")) {
        App.instance.sendMessage("<alive id_city=" + CatalogStore.instance.getCityId() + "></alive>");
      }
    }
  }
}
