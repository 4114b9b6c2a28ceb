/*
 * Runs on its own thread, reading messages that each end with a byte of value 1, turning each
 * message's bytes into a string and passing it to ReplyParser. The byte count is reported to App
 * before each message is decoded. Any IOException, including end of stream or a message over 16384
 * bytes, ends the loop and the thread: App is told the connection is lost, an alert is shown and
 * the loading indicator is hidden.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

import ru.zentedex.mobcatalog.MobileCatalog;

public final class StreamReader implements Runnable {
  private InputStream input;
  private boolean running = false;
  private StringBuffer text;
  // offsets from Windows-1251 byte values to Unicode: letters, then Ё, then ё
  private int[] charMap= new int[]{
      848,
      857,
      921,
      };
  private int current;
  private int count;
  private byte[] buffer;

  public StreamReader(InputStream input) {
    this.input = input;
  }

  public final void run() {
    try {
      // One buffer is reused for every message; count marks how much of it the current message
      // fills.
      this.buffer = new byte[16384];

      while (true) {
        this.text = new StringBuffer();
        this.count = 0;

        // a message ends with a byte of value 1
        while((this.current = this.input.read()) != 1) {
          if (this.current == -1) {
            throw new IOException("end of stream");
          }

          if (this.count >= this.buffer.length) {
            throw new IOException("message too long");
          }

          this.buffer[this.count] = (byte)this.current;
          ++this.count;
        }

        App.instance.onBytesReceived(this.count);

        for(int index = 0; index < this.count; ++index) {
          this.current = this.buffer[index];
          // Java bytes are signed, so values above 127 come back negative; -64 becomes 192.
          if (this.current < 0) {
            this.current += 256;
          }

          // Bytes outside the three remapped cases, including all ASCII, become the char of the
          // same value.
          if (this.current > 191 && this.current < 256) {
            this.current += this.charMap[0];
          } else if (this.current == 168) {
            this.current += this.charMap[1];
          } else if (this.current == 184) {
            this.current += this.charMap[2];
          }

          this.text.append((char)this.current);
        }

        ReplyParser.instance.onMessage(this.text.toString());
      }
    } catch (IOException e) {
      App.instance.onConnectionLost();
      ErrorAlert alert = new ErrorAlert("Произошёл обрыв соединения, попытка заново соединиться: " + e.getMessage());
      Display.getDisplay(MobileCatalog.inst).setCurrent(alert);
      App.instance.hideLoading();
    }
  }
}
