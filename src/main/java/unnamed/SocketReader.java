package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a file reply on a picture's own connection: four bytes of length, then the picture,
 * which goes to the detail screen (target 1) or the map viewer (target 0).
 */
public final class SocketReader implements Runnable {
    /**
     * Bytes read so far, counted against totalCount.
     */
    public int batchCount = 0;
    public int totalCount = 0;
    private ServerConnection owner;

    public SocketReader(ServerConnection owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            DataInputStream in = new DataInputStream(owner.input);
            // The reply starts with a four-byte big-endian length. The buffer is sized from it.
            totalCount = in.readInt();
            byte[] data = new byte[totalCount];
            // read may return fewer bytes than asked for, so it loops until the buffer is full.
            while (batchCount < totalCount) {
                int count = in.read(data, batchCount, totalCount - batchCount);
                if (count == -1) {
                    throw new IOException("end of stream");
                }
                batchCount += count;
            }
            // A zero-length reply delivers no picture, but the connection is still closed.
            if (totalCount > 0) {
                if (owner.target == 1) {
                    DetailScreen.instance.setImage(data);
                } else if (owner.target == 0) {
                    ImageViewer.instance.loadImage(data);
                }
            }
        } catch (IOException e) {
            System.err.println("own:: file: " + e.getMessage());
        }
        // This runs after a full read and after an IOException alike.
        owner.close();
    }
}
