package com.rensaren.activity.main.user.user_pile.ble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Encodings of the pile's BLE frames: ASCII hex, the closing CRC-16/MODBUS (low byte first),
 * CP56Time2a times and the comma-joined hex the frame parser splits.
 */
public class BleUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** "1" -> "31": each character's code as two hex digits. */
    public static String stringToASCII(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(String.format("%02X", (int) c & 0xff));
        }
        return sb.toString();
    }

    /** CRC-16/MODBUS of the bytes in hexData, as four hex digits with the low byte first. */
    public static String getLowCRC16(String hexData) {
        int crc = 0xFFFF;
        for (int i = 0; i + 1 < hexData.length(); i += 2) {
            crc ^= Integer.parseInt(hexData.substring(i, i + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return String.format("%02X%02X", crc & 0xff, (crc >> 8) & 0xff);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" -> CP56Time2a in frame order (7 bytes, 14 hex digits): milliseconds
     * low and high, minute, hour, day of month with day of week (1 Monday .. 7 Sunday) in the
     * top three bits, month, year - 2000.
     */
    public static String Cp56timeTo(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a " + DATE_FORMAT + " time: " + time, e);
        }
        int ms = c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND);
        int weekDay = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return String.format("%02X%02X%02X%02X%02X%02X%02X", ms & 0xff, ms >> 8, c.get(Calendar.MINUTE),
                c.get(Calendar.HOUR_OF_DAY), (weekDay << 5) | c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000);
    }

    /**
     * CP56Time2a with its bytes reversed (year first, 14 hex digits, as the record parser joins
     * them) -> "yyyy-MM-dd HH:mm:ss". Flag and day-of-week bits are masked off.
     */
    public static String ToCp56time(String hex) {
        int[] b = new int[7];
        for (int i = 0; i < 7; i++) {
            b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        int ms = (b[5] << 8) | b[6];
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + (b[0] & 0x7f), b[1] & 0x0f,
                b[2] & 0x1f, b[3] & 0x1f, b[4] & 0x3f, ms / 1000);
    }

    /** Lower-case two-digit bytes joined by commas: {0x68, 0x0B} -> "68,0b". */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
