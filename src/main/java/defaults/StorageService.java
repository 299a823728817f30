package defaults;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple SNTP client (RFC 4330): asks an NTP server for the time. After a successful
 * {@link #requestTime(String, int)} the server's time is in {@link #ntpTime}, the elapsed-realtime
 * clock reading it belongs to in {@link #ntpTimeReference}, and the round trip in
 * {@link #roundTripTime}.
 */
public class StorageService {
    private static final Logger log = LoggerFactory.getLogger("StorageService");

    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int NTP_STRATUM_DEATH = 0;
    private static final int NTP_STRATUM_MAX = 15;
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01 (Unix epoch). */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /** Where and how to ask. */
    public static class Config {
        public int port = 123;
        public int ntpVersion = 3;
    }

    public final Config config;

    /** The server's time (ms since 1970) at {@link #ntpTimeReference}; valid after a success. */
    public long ntpTime;
    /** SystemClock.elapsedRealtime() when {@link #ntpTime} was valid. */
    public long ntpTimeReference;
    /** The request's round trip in ms. */
    public long roundTripTime;

    public StorageService(Config config) {
        this.config = config;
    }

    /**
     * Asks host for the time.
     *
     * @param timeout socket timeout in ms (0 waits without limit)
     * @return true when a valid answer arrived; the fields then hold it
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, config.port);

            // LI = 0, VN = version, Mode = client
            buffer[0] = (byte) (NTP_MODE_CLIENT | (config.ntpVersion << 3));

            final long requestTime = System.currentTimeMillis();
            final long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);

            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            final long responseTicks = SystemClock.elapsedRealtime();
            final long responseTime = requestTime + (responseTicks - requestTicks);

            final byte leap = (byte) ((buffer[0] >> 6) & 0x3);
            final byte mode = (byte) (buffer[0] & 0x7);
            final int stratum = buffer[1] & 0xff;
            final long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            final long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            final long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            checkValidServerReply(leap, mode, stratum, transmitTime);

            long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            roundTripTime = roundTrip;
            log.debug("round trip: {}ms, clock offset: {}ms", roundTrip, clockOffset);
            return true;
        } catch (Exception e) {
            log.debug("request time failed: {}", e.toString());
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static void checkValidServerReply(byte leap, byte mode, int stratum, long transmitTime) {
        if (leap == NTP_LEAP_NOSYNC) {
            throw new IllegalStateException("unsynchronized server");
        }
        if ((mode != NTP_MODE_SERVER) && (mode != NTP_MODE_BROADCAST)) {
            throw new IllegalStateException("untrusted mode: " + mode);
        }
        if ((stratum == NTP_STRATUM_DEATH) || (stratum > NTP_STRATUM_MAX)) {
            throw new IllegalStateException("untrusted stratum: " + stratum);
        }
        if (transmitTime == 0) {
            throw new IllegalStateException("zero transmitTime");
        }
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8) | (long) (buffer[offset + 3] & 0xff);
    }

    /** Reads an NTP timestamp at offset and returns it as ms since 1970. */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    /** Writes time (ms since 1970) as an NTP timestamp at offset. */
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        if (time == 0) {
            java.util.Arrays.fill(buffer, offset, offset + 8, (byte) 0x00);
            return;
        }
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // low byte: random, so the request cannot be guessed
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
