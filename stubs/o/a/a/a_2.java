// Stand-in for a password-zip library under its shrunken name o.a.a.a_2: a zip archive being written.
// a(file, name, password) adds a file as a deflated entry sealed with standard PKWARE (ZipCrypto)
// encryption under the password; c() writes the central directory and closes the archive.
package o.a.a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import o.a.a.b.c;

public class a_2 {
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int value = n;
            for (int k = 0; k < 8; k++) {
                value = (value & 1) != 0 ? 0xEDB88320 ^ (value >>> 1) : value >>> 1;
            }
            CRC_TABLE[n] = value;
        }
    }

    private final OutputStream out;
    private final c parameters;
    private final List<Entry> entries = new ArrayList<>();
    private long offset;

    private static final class Entry {
        byte[] name;
        long crc;
        long compressedSize;
        long size;
        long localHeaderOffset;
        int dosTime;
        int dosDate;
        boolean encrypted;
    }

    public a_2(String zipPath, c parameters) throws IOException {
        this.out = new FileOutputStream(zipPath);
        this.parameters = parameters;
    }

    public void a(File file, String entryName, String password) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        CRC32 crc32 = new CRC32();
        crc32.update(data);

        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();
        byte[] body = compressed.toByteArray();

        Entry entry = new Entry();
        entry.name = entryName.getBytes(StandardCharsets.UTF_8);
        entry.crc = crc32.getValue();
        entry.size = data.length;
        entry.encrypted = password != null && !password.isEmpty();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(file.lastModified());
        entry.dosTime = (time.get(Calendar.HOUR_OF_DAY) << 11) | (time.get(Calendar.MINUTE) << 5) | (time.get(Calendar.SECOND) / 2);
        entry.dosDate = ((time.get(Calendar.YEAR) - 1980) << 9) | ((time.get(Calendar.MONTH) + 1) << 5) | time.get(Calendar.DAY_OF_MONTH);

        if (entry.encrypted) {
            int[] keys = initKeys(password);
            byte[] header = new byte[12];
            new SecureRandom().nextBytes(header);
            header[11] = (byte) (entry.crc >>> 24);
            byte[] sealed = new byte[12 + body.length];
            System.arraycopy(header, 0, sealed, 0, 12);
            System.arraycopy(body, 0, sealed, 12, body.length);
            for (int i = 0; i < sealed.length; i++) {
                int plain = sealed[i] & 0xff;
                int temp = (keys[2] | 2) & 0xffff;
                sealed[i] = (byte) (plain ^ ((temp * (temp ^ 1)) >>> 8));
                updateKeys(keys, plain);
            }
            body = sealed;
        }
        entry.compressedSize = body.length;
        entry.localHeaderOffset = offset;

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, 0x04034b50);
        writeShort(header, 20);
        writeShort(header, (entry.encrypted ? 1 : 0) | 0x800);
        writeShort(header, 8);
        writeShort(header, entry.dosTime);
        writeShort(header, entry.dosDate);
        writeInt(header, (int) entry.crc);
        writeInt(header, (int) entry.compressedSize);
        writeInt(header, (int) entry.size);
        writeShort(header, entry.name.length);
        writeShort(header, 0);
        header.write(entry.name);
        write(header.toByteArray());
        write(body);
        entries.add(entry);
    }

    public void c() throws IOException {
        long centralOffset = offset;
        for (Entry entry : entries) {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, 0x02014b50);
            writeShort(header, 20);
            writeShort(header, 20);
            writeShort(header, (entry.encrypted ? 1 : 0) | 0x800);
            writeShort(header, 8);
            writeShort(header, entry.dosTime);
            writeShort(header, entry.dosDate);
            writeInt(header, (int) entry.crc);
            writeInt(header, (int) entry.compressedSize);
            writeInt(header, (int) entry.size);
            writeShort(header, entry.name.length);
            writeShort(header, 0);
            writeShort(header, 0);
            writeShort(header, 0);
            writeShort(header, 0);
            writeInt(header, 0);
            writeInt(header, (int) entry.localHeaderOffset);
            header.write(entry.name);
            write(header.toByteArray());
        }
        long centralSize = offset - centralOffset;
        ByteArrayOutputStream end = new ByteArrayOutputStream();
        writeInt(end, 0x06054b50);
        writeShort(end, 0);
        writeShort(end, 0);
        writeShort(end, entries.size());
        writeShort(end, entries.size());
        writeInt(end, (int) centralSize);
        writeInt(end, (int) centralOffset);
        writeShort(end, 0);
        write(end.toByteArray());
        out.close();
    }

    private void write(byte[] bytes) throws IOException {
        out.write(bytes);
        offset += bytes.length;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, (value >>> 16) & 0xffff);
    }

    private static int crc32Update(int crc, int b) {
        return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

    private static int[] initKeys(String password) {
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
            updateKeys(keys, b & 0xff);
        }
        return keys;
    }

    private static void updateKeys(int[] keys, int b) {
        keys[0] = crc32Update(keys[0], b);
        keys[1] = keys[1] + (keys[0] & 0xff);
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = crc32Update(keys[2], keys[1] >>> 24);
    }
}
