// Stands in for jlibtorrent's swig class entry (com.frostwire.jlibtorrent.swig.entry).
package com.frostwire.jlibtorrent.swig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A bencodable value (byte[]/String, Number, List or String-keyed Map). */
public class entry {
    private final Object value;

    public entry(Object value) {
        this.value = value;
    }

    public byte_vector bencode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(value, out);
        return new byte_vector(out.toByteArray());
    }

    @SuppressWarnings("unchecked")
    private static void encode(Object v, ByteArrayOutputStream out) {
        if (v instanceof String) v = ((String) v).getBytes(StandardCharsets.UTF_8);
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.writeBytes((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(b);
        } else if (v instanceof Number) {
            out.writeBytes(("i" + ((Number) v).longValue() + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (v instanceof List) {
            out.write('l');
            for (Object o : (List<Object>) v) encode(o, out);
            out.write('e');
        } else if (v instanceof Map) {
            out.write('d');
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) v).entrySet()) {
                encode(e.getKey().getBytes(StandardCharsets.ISO_8859_1), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        } else {
            throw new IllegalArgumentException("cannot bencode " + v);
        }
    }
}
