// Stand-in for the data collector's Modbus TCP interface (a device): it reports its protocol and keeps the Wi-Fi network written to it.
package server;

import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * Unit 1, holding registers 0-63 (text: UTF-8, two bytes a register, high byte first, zero-padded):
 * <pre>
 *  0-7   protocol name (16 bytes), set here
 *  8-11  protocol version (8 bytes), set here
 * 16-31  Wi-Fi network name (32 bytes), written by the app
 * 32-63  Wi-Fi password (64 bytes), written by the app
 * </pre>
 * Every register can be read and written; what is written is kept.
 */
public class CollectorModbus {
    public static final String PROTOCOL = "ModbusTCP", VERSION = "1.02";
    private final SimpleProcessImage image = new SimpleProcessImage(1);
    private ModbusSlave slave;

    public CollectorModbus() {
        for (int k = 0; k < 64; k++) image.addRegister(new SimpleRegister(0));
        byte[] name = PROTOCOL.getBytes(StandardCharsets.UTF_8), version = VERSION.getBytes(StandardCharsets.UTF_8);
        for (int k = 0; k < name.length; k++) set(k, name[k]);
        for (int k = 0; k < version.length; k++) set(16 + k, version[k]);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws Exception {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 2, false);
        slave.addProcessImage(1, image);
        slave.open();
        return port;
    }

    public void stop() {
        ModbusSlaveFactory.close(slave);
    }

    public String ssid() {
        return text(16, 16);
    }

    public String password() {
        return text(32, 32);
    }

    private void set(int byteIndex, byte b) {
        Register r = image.getRegister(byteIndex / 2);
        byte[] two = r.toBytes();
        two[byteIndex % 2] = b;
        r.setValue(two);
    }

    private String text(int from, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = from; k < from + count; k++) out.write(image.getRegister(k).toBytes(), 0, 2);
        String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }
}
