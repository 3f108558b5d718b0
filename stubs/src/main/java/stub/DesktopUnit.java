/*
 * Imitates a desktop unit over UDP on loopback. A 16-byte packet is echoed back as a bare header.
 * A DEVICE_CTRL packet of at least 48 bytes sets one setting, or two when the count at offset 42
 * is 1 and the packet has 56 bytes. Each such command is answered through sendModelInfo. Settings
 * 17 and up never change.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in for a desktop unit (a device): keeps its setting values and read-only bits,
 * answers a status request (setting index 0xffff) and every set command with a MODEL_INFO
 * packet, applies the set commands to its values and answers pings. UDP on loopback.
 */
public class DesktopUnit extends Thread {

    static final String MODEL = "P8";
    static final int MODEL_INFO = 0xc6;
    static final int DEVICE_CTRL = 0xd8;
    static final int HEADER_LEN = 16;

    private final DatagramSocket socket;
    private final short[] value = {
        40, 128, 128, 0, 200, 160, 128, 128, 128, 3, 0, 1, 4, 2, 4, 1, 0, 128, 128, 128, 128, 0, 0, 0
    };
    private final boolean[] readOnly = new boolean[value.length];

    public DesktopUnit(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        for (int i = 17; i < value.length; i++) {
            readOnly[i] = true;    // no video input on this model
        }
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public synchronized int getValue(int idx) {
        return value[idx];
    }

    public synchronized boolean isReadOnly(int idx) {
        return readOnly[idx];
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private synchronized void apply(byte[] b, int off) {
        int idx = u16(b, off);
        if (idx < value.length && !readOnly[idx]) {
            value[idx] = (short) u16(b, off + 6);
            System.out.println("desktop unit: setting " + idx + " = " + value[idx]);
        }
    }

    /** Sends the MODEL_INFO packet with the current values to the given address. */
    public synchronized void sendModelInfo(InetAddress host, int port) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(header());
        out.writeByte(MODEL_INFO);
        out.write(new byte[5]);
        out.writeByte(MODEL.length());
        out.writeBytes(MODEL);
        out.writeByte(value.length);
        for (int i = 0; i < value.length; i += 8) {
            int bits = 0;
            for (int j = 0; j < 8 && i + j < value.length; j++) {
                if (readOnly[i + j]) bits |= 0x80 >> j;
            }
            out.writeByte(bits);
        }
        if (bytes.size() % 2 == 1) out.writeByte(0);
        for (int i = 0; i < value.length; i++) {
            out.writeShort(value[i]);
        }
        byte[] b = bytes.toByteArray();
        socket.send(new DatagramPacket(b, b.length, host, port));
    }

    private static byte[] header() {
        byte[] h = new byte[HEADER_LEN];
        h[5] = 1;    // contract
        return h;
    }

    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                if (p.getLength() == HEADER_LEN) {
                    socket.send(new DatagramPacket(header(), HEADER_LEN, p.getAddress(), p.getPort()));
                    continue;
                }
                if (p.getLength() < 48 || (buf[36] & 0xff) != DEVICE_CTRL) {
                    continue;
                }
                apply(buf, 40);
                if (u16(buf, 42) == 1 && p.getLength() >= 56) {
                    apply(buf, 48);
                }
                sendModelInfo(p.getAddress(), p.getPort());
            } catch (IOException e) {
                if (!socket.isClosed()) System.err.println("DesktopUnit: " + e);
            }
        }
    }

    public void close() {
        socket.close();
    }
}
