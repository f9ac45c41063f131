// Stands in for jlibtorrent's Entry (com.frostwire.jlibtorrent.Entry).
package com.frostwire.jlibtorrent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A bencoded value: byte[] for strings, Long for integers, List for lists and a key-sorted Map
 * for dictionaries (keys held as ISO-8859-1 strings, so any byte survives and the sort order is
 * the byte order bencoding asks for). Also holds the codec the stand-in uses throughout.
 */
public final class Entry {
    /**
     * In this stub the value is a plain Java object, whereas jlibtorrent's Entry wraps
     * libtorrent's native entry through its SWIG binding.
     */
    private final Object value;

    Entry(Object value) {
        this.value = value;
    }

    Object value() {
        return value;
    }

    public byte[] bencode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(value, out);
        return out.toByteArray();
    }

    public static byte[] encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(value, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void encode(Object v, ByteArrayOutputStream out) {
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.writeBytes((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(b);
        } else if (v instanceof String) {
            encode(((String) v).getBytes(StandardCharsets.UTF_8), out);
        } else if (v instanceof Number) {
            out.writeBytes(("i" + ((Number) v).longValue() + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (v instanceof List) {
            out.write('l');
            for (Object o : (List<Object>) v) encode(o, out);
            out.write('e');
        } else if (v instanceof Map) {
            out.write('d');
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) v).entrySet()) {
                if (e.getValue() == null) continue;
                encode(e.getKey().getBytes(StandardCharsets.ISO_8859_1), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        } else {
            throw new IllegalArgumentException("cannot bencode " + v);
        }
    }

    /** Decodes one value; when infoSpan is given, it receives the raw bounds of the top "info" value. */
    static Object decode(byte[] data, int[] infoSpan) {
        Decoder d = new Decoder(data, infoSpan);
        Object v = d.read(0);
        if (d.pos != data.length) throw new IllegalArgumentException("trailing bytes after bencoded value");
        return v;
    }

    private static final class Decoder {
        final byte[] data;
        final int[] infoSpan;
        int pos;

        Decoder(byte[] data, int[] infoSpan) {
            this.data = data;
            this.infoSpan = infoSpan;
        }

        Object read(int depth) {
            if (pos >= data.length) throw new IllegalArgumentException("bencoding ends early");
            if (depth > 200) throw new IllegalArgumentException("bencoding nested too deep");
            byte c = data[pos];
            if (c == 'i') {
                int end = indexOf('e', pos + 1);
                long n = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
                pos = end + 1;
                return n;
            }
            if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (peek() != 'e') list.add(read(depth + 1));
                pos++;
                return list;
            }
            if (c == 'd') {
                pos++;
                Map<String, Object> map = new TreeMap<>();
                while (peek() != 'e') {
                    String key = new String((byte[]) readString(), StandardCharsets.ISO_8859_1);
                    int start = pos;
                    map.put(key, read(depth + 1));
                    if (depth == 0 && infoSpan != null && key.equals("info")) {
                        infoSpan[0] = start;
                        infoSpan[1] = pos;
                    }
                }
                pos++;
                return map;
            }
            if (c >= '0' && c <= '9') return readString();
            throw new IllegalArgumentException("bad bencoding at byte " + pos);
        }

        Object readString() {
            int colon = indexOf(':', pos);
            int len = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
            if (len < 0 || colon + 1 + len > data.length) throw new IllegalArgumentException("bad string length");
            byte[] s = new byte[len];
            System.arraycopy(data, colon + 1, s, 0, len);
            pos = colon + 1 + len;
            return s;
        }

        byte peek() {
            if (pos >= data.length) throw new IllegalArgumentException("bencoding ends early");
            return data[pos];
        }

        int indexOf(char ch, int from) {
            for (int i = from; i < data.length; i++) if (data[i] == ch) return i;
            throw new IllegalArgumentException("bencoding ends early");
        }
    }
}
