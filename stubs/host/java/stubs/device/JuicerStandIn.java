// Stand-in for the juicer controller and its cash/card board: answers the app's serial frames on a socat pseudo-terminal.
package stubs.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class JuicerStandIn implements AutoCloseable {
    /** Status codes the device goes through for one cup after a make command; a finished cup (D01F) stays up for two polls. */
    private static final int[] MAKE_CYCLE = {0xD005, 0xD008, 0xD012, 0xD01E, 0xD01F, 0xD01F, 0xD002};

    private final Process socat;
    private final Path appEnd;
    private final FileOutputStream out;
    private final FileInputStream in;
    private final List<String> received = new ArrayList<>();
    private final LinkedList<Integer> pending = new LinkedList<>();
    private volatile int status = 0xD002;
    private volatile boolean silent;
    private volatile int refrigeration = 40, temperature = 250;

    /** Starts socat with two linked pseudo-terminals in dir; the app opens appEnd(), the stand-in the other end. */
    public JuicerStandIn(File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        appEnd = new File(dir, "app").toPath();
        Path devEnd = new File(dir, "dev").toPath();
        Files.deleteIfExists(appEnd);
        Files.deleteIfExists(devEnd);
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + appEnd, "pty,raw,echo=0,link=" + devEnd)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !(Files.exists(appEnd) && Files.exists(devEnd)); i++) Thread.sleep(50);
        // The app's serial service wants read, write and execute on the node.
        Files.setPosixFilePermissions(appEnd.toRealPath(), PosixFilePermissions.fromString("rwxrwxrwx"));
        in = new FileInputStream(devEnd.toFile());
        out = new FileOutputStream(devEnd.toFile());
        Thread reader = new Thread(this::readLoop, "juicer-stand-in");
        reader.setDaemon(true);
        reader.start();
    }

    /** The value for the app's dev_tty_config_key setting ("/dev/" is put in front of it). */
    public String ttySetting() {
        return ".." + appEnd.toAbsolutePath();
    }

    /** Frames the app sent, in upper-case hex, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public int status() {
        return status;
    }

    /** Sets the status reported to the next polls (e.g. 0xD023 cleaning, 0xE50D a fault). */
    public void setStatus(int code) {
        synchronized (pending) {
            pending.clear();
            status = code;
        }
    }

    /** Sets the raw 16-bit refrigeration reading of the next status reports (tenths of a degree, two's complement). */
    public void setRefrigeration(int raw) {
        refrigeration = raw;
    }

    /** Stops answering, as an unplugged controller would. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void doorOpen() throws IOException {
        send(0xAA, 0x55, 0xBB, 0x77, 0x00, 0xCC);
    }

    public void doorClosed() throws IOException {
        send(0xAA, 0x55, 0xBB, 0x77, 0x01, 0xCC);
    }

    /** A hardware fault report, code as hex like 0xE50D. */
    public void fault(int code) throws IOException {
        send(0xAA, 0x55, 0xCC, 0x57, code & 0xFF, code >> 8);
    }

    /** A banknote of ringgit (whole RM). */
    public void insertBanknote(int ringgit) throws IOException {
        send(0xCC, 0x66, 0xBB, 0x55, 0x01, 0xCC, ringgit * 10);
    }

    /** A coin, in units of RM 0.10. */
    public void insertCoin(int tenSen) throws IOException {
        send(0xCC, 0x66, 0xAA, 0x77, 0x01, 0xCC, tenSen);
    }

    /** The card reader's answer to a card payment: paid, or failure code E001. */
    public void cardResult(boolean paid) throws IOException {
        if (paid) send(0xCC, 0x66, 0xCC, 0x77, 0xCC, 0x01);
        else send(0xCC, 0x66, 0xCC, 0x77, 0x01, 0xE0);
    }

    private void readLoop() {
        int[] frame = new int[64];
        int n = 0;
        try {
            int b;
            while ((b = in.read()) >= 0) {
                if (n == 0 && b != 0xAA && b != 0xCC) continue;
                frame[n++] = b;
                if (n >= 3 && (n == frame[2] || n == frame.length)) {
                    handle(Arrays.copyOf(frame, n));
                    n = 0;
                }
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    private void handle(int[] f) throws IOException {
        StringBuilder hex = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            hex.append(String.format("%02X", f[i]));
            if (i < f.length - 1) sum += f[i];
        }
        synchronized (this) {
            received.add(hex.toString());
        }
        if ((sum & 0xFF) != f[f.length - 1]) System.err.println("juicer stand-in: bad checksum in " + hex);
        if (silent) return;
        String body = hex.substring(8, 16);
        if (body.equals("BBA503DD")) {
            synchronized (pending) {
                if (!pending.isEmpty()) status = pending.removeFirst();
            }
            send(0xAA, 0x55, 0x03, 0xDD, 0xBB, 0xA5, status & 0xFF, status >> 8,
                    refrigeration & 0xFF, refrigeration >> 8, temperature & 0xFF, temperature >> 8);
        } else if (body.startsWith("8855")) {
            synchronized (pending) {
                if (status == 0xD002 && pending.isEmpty()) for (int code : MAKE_CYCLE) pending.add(code);
            }
        } else if (body.equals("CC6601DD")) {
            int tenSen = f[8];
            send(0xCC, 0x66, 0xCC, 0x66, tenSen, 0xFF);
            send(0xCC, 0x66, 0xCC, 0x66, 0x00, 0xEE);
        }
    }

    /** Writes one whole frame: address, length, the given params and payload, checksum. */
    private synchronized void send(int a1, int a2, int... rest) throws IOException {
        byte[] frame = new byte[rest.length + 5];
        frame[0] = (byte) a1;
        frame[1] = (byte) a2;
        frame[2] = (byte) frame.length;
        frame[3] = 0;
        for (int i = 0; i < rest.length; i++) frame[4 + i] = (byte) rest[i];
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i] & 0xFF;
        frame[frame.length - 1] = (byte) sum;
        out.write(frame);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        in.close();
        out.close();
    }
}
