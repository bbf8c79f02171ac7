// Stand-in for android_serialport_api.SerialPort: opens the device path's streams in plain Java, no native code.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    // Baud rate and flags are not applied: the line settings belong to whoever made the device (a pty here).
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // There is no read and write check on the device and no su chmod, unlike the library's
        // SerialPort.
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    // Releases the device: both streams are closed.
    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
