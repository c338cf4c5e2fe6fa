/*
 * Reads archive headers directly through RandomAccessFile and little-endian helpers, with no
 * archive library. isZipArchive walks local headers from offset 0 and turns to the central
 * directory when a size is deferred. isRarArchive checks the signature, then walks RAR4 blocks or
 * RAR5 headers, whose sizes are variable-length integers read by readVint from the file and by
 * vint from a buffer. Each walker stops at the first sign of encryption, at an end marker or at a
 * size it cannot use, and seeks past entry data rather than reading it.
 */
package com.landerel.compress.diy.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Tells from an archive's own headers whether it is password-protected. Read errors give false.
 */
public final class ArchiveChecker {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ArchiveChecker INSTANCE = new ArchiveChecker();
    private static final byte[] RAR4 = {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00};
    private static final byte[] RAR5 = {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x01, 0x00};

    private ArchiveChecker() {
    }

    public static ArchiveChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True when any zip entry has general-purpose bit 0 (encrypted) set.
     */
    public boolean isZipArchive(String path) {
        // Any read failure, such as reaching the end of a truncated file, lands in the catch and
        // answers false.
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            long pos = 0;
            // 30 bytes is the fixed part of a local header, so at least that much must remain
            // before one is read.
            while (pos + 30 <= raf.length()) {
                raf.seek(pos);
                // Any other value, such as the central directory that follows the last entry, ends
                // the walk with false.
                if (readLe(raf, 4) != 0x04034b50L) {
                    break;
                }
                // Steps over the version field to reach the flags.
                raf.skipBytes(2);
                int flags = (int) readLe(raf, 2);
                if ((flags & 0x0001) != 0) {
                    return true;
                }
                // Steps over method, time, date and CRC to reach the compressed size.
                raf.skipBytes(10);
                long compressedSize = readLe(raf, 4);
                raf.skipBytes(4);
                int nameLength = (int) readLe(raf, 2);
                int extraLength = (int) readLe(raf, 2);
                if ((flags & 0x0008) != 0 && compressedSize == 0) {
                    // Size only follows the data: the central directory lists the rest.
                    return centralDirectoryEncrypted(raf);
                }
                // Example: nameLength 8, extraLength 0, compressedSize 100 puts the next header at
                // pos + 138.
                pos += 30 + nameLength + extraLength + compressedSize;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    private boolean centralDirectoryEncrypted(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        // The end record is 22 bytes plus a comment of up to 0xFFFF bytes, so it can only start
        // inside this window; for a 1000-byte file, start is 0 and the scan runs from 978 down to
        // 0.
        long start = Math.max(0, length - 22 - 0xFFFF);
        // Scanning backwards finds the record nearest the end first, and only that record is used.
        for (long pos = length - 22; pos >= start; pos--) {
            raf.seek(pos);
            if (readLe(raf, 4) != 0x06054b50L) {
                continue;
            }
            // Skips the disk numbers and this disk's entry count to reach the total entry count,
            // then the directory size to reach its offset.
            raf.skipBytes(6);
            int entries = (int) readLe(raf, 2);
            raf.skipBytes(4);
            long offset = readLe(raf, 4);
            // Each central header has 46 fixed bytes followed by name, extra field and comment.
            for (int i = 0; i < entries; i++) {
                raf.seek(offset);
                if (readLe(raf, 4) != 0x02014b50L) {
                    return false;
                }
                raf.skipBytes(4);
                if ((readLe(raf, 2) & 0x0001) != 0) {
                    return true;
                }
                // Skips method, time, date, CRC and both sizes, 18 bytes, to reach the three
                // length fields.
                raf.skipBytes(18);
                int nameLength = (int) readLe(raf, 2);
                int extraLength = (int) readLe(raf, 2);
                int commentLength = (int) readLe(raf, 2);
                // Example: lengths 10, 4 and 0 move offset forward by 60.
                offset += 46 + nameLength + extraLength + commentLength;
            }
            return false;
        }
        return false;
    }

    /**
     * True when the rar's headers are encrypted or any file in it has a password (RAR4 and RAR5).
     */
    public boolean isRarArchive(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // A file shorter than 8 bytes throws EOFException here and answers false.
            byte[] signature = new byte[8];
            raf.readFully(signature);
            // RAR4 is compared with only the first seven bytes read, RAR5 with all eight.
            if (Arrays.equals(Arrays.copyOf(signature, 7), RAR4)) {
                return rar4Encrypted(raf);
            }
            if (Arrays.equals(signature, RAR5)) {
                return rar5Encrypted(raf);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    private boolean rar4Encrypted(RandomAccessFile raf) throws IOException {
        // Blocks start right after the 7-byte signature; seeking to pos + 2 skips each block's
        // 2-byte CRC.
        long pos = 7;
        while (pos + 7 <= raf.length()) {
            raf.seek(pos + 2);
            int type = raf.readUnsignedByte();
            int flags = (int) readLe(raf, 2);
            int headSize = (int) readLe(raf, 2);
            // A head size below the 7 bytes just read would stall or move the walk backwards, so
            // it ends with false.
            if (headSize < 7) {
                return false;
            }
            // A type 0x73 block with flag 0x0080 and a type 0x74 block with flag 0x0004 each
            // answer true at once.
            if (type == 0x73 && (flags & 0x0080) != 0) {
                return true;
            }
            if (type == 0x74 && (flags & 0x0004) != 0) {
                return true;
            }
            // A type 0x7b block ends the walk with false.
            if (type == 0x7b) {
                return false;
            }
            long dataSize = 0;
            // A 4-byte data size follows the 7-byte head for every type 0x74 block, and for other
            // types only when flag 0x8000 is set.
            if (type == 0x74 || (flags & 0x8000) != 0) {
                dataSize = readLe(raf, 4);
                // Flag 0x0100 adds a high 32-bit half read at offset 32; low 0x10 with high 1
                // gives 0x100000010.
                if (type == 0x74 && (flags & 0x0100) != 0) {
                    raf.seek(pos + 32);
                    dataSize += readLe(raf, 4) << 32;
                }
            }
            // Example: headSize 40 and dataSize 1000 put the next block at pos + 1040.
            pos += headSize + dataSize;
        }
        return false;
    }

    private boolean rar5Encrypted(RandomAccessFile raf) throws IOException {
        long pos = 8;
        while (pos + 7 <= raf.length()) {
            // Headers start after the 8-byte signature; pos + 4 skips each header's CRC to reach
            // its size.
            raf.seek(pos + 4);
            long headerSize = readVint(raf);
            long headerStart = raf.getFilePointer();
            // Zero would never advance pos, and anything over 0x200000 bytes (2 MiB) is refused
            // before the buffer is allocated.
            if (headerSize <= 0 || headerSize > 0x200000) {
                return false;
            }
            byte[] header = new byte[(int) headerSize];
            raf.readFully(header);
            // One-element array so that each vint call advances a position shared with the caller.
            int[] at = {0};
            long type = vint(header, at);
            long flags = vint(header, at);
            // Extra-area and data sizes appear only when flag bits 0x0001 and 0x0002 are set, and
            // always in that order.
            long extraSize = (flags & 0x0001) != 0 ? vint(header, at) : 0;
            long dataSize = (flags & 0x0002) != 0 ? vint(header, at) : 0;
            // Type 4 answers true straight away, and type 5 ends the walk with false.
            if (type == 4) {
                return true;
            }
            if (type == 5) {
                return false;
            }
            // The extra area is the header's last extraSize bytes; headerSize 60 with extraSize 12
            // starts it at index 48.
            if (type == 2 && extraSize > 0 && hasEncryptionRecord(header, (int) (headerSize - extraSize))) {
                return true;
            }
            // headerStart already lies past the size field, so the next header begins after this
            // header's bytes and its data.
            pos = headerStart + headerSize + dataSize;
        }
        return false;
    }

    /**
     * Each extra record starts with a size, counted from just after that size field, followed by a
     * record type.
     */
    private boolean hasEncryptionRecord(byte[] header, int start) {
        int[] at = {start};
        while (at[0] < header.length) {
            long size = vint(header, at);
            int next = at[0] + (int) size;
            // A zero size or a record running past the header ends the search with false.
            if (size <= 0 || next > header.length) {
                return false;
            }
            // Only the record type is read; a record of type 0x01 answers true.
            if (vint(header, at) == 0x01) {
                return true;
            }
            at[0] = next;
        }
        return false;
    }

    /**
     * Least significant byte first: bytes 0x34 then 0x12 give 0x1234.
     */
    private static long readLe(RandomAccessFile raf, int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) raf.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    /**
     * Seven bits per byte, low group first, with the top bit meaning more bytes follow: 0xAC then
     * 0x02 give 44 + 2 × 128 = 300.
     */
    private static long readVint(RandomAccessFile raf) throws IOException {
        long value = 0;
        // The shift limit stops reading after 10 bytes even if the top bit stays set.
        for (int shift = 0; shift < 64; shift += 7) {
            int b = raf.readUnsignedByte();
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    private static long vint(byte[] data, int[] at) {
        long value = 0;
        // Same decoding over a buffer; running out of bytes ends it with the value gathered so
        // far, and at[0] is left just past the last byte used.
        for (int shift = 0; shift < 64 && at[0] < data.length; shift += 7) {
            int b = data[at[0]++] & 0xff;
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }
}
