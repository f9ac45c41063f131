/*
 * Wraps values decoded by bt's BEParser and converts them on demand. decodeDictionary reads a
 * top-level dictionary and wraps each entry. The getters then check the wrapped type and throw
 * BencodeException when it is not the type asked for.
 */
package com.torlatra.bitTorrent.bencode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import bt.bencoding.model.BEObject;
import bt.bencoding.serializers.BEParser;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEString;

/**
 * One value of a bencoded dictionary, such as a tracker's response; bt's parser reads the data.
 */
public class BencodeValue {

    private final BEObject<?> value;

    public BencodeValue(BEObject<?> value) {
        this.value = value;
    }

    /**
     * Decodes a bencoded dictionary into its keys and values.
     */
    public static Map<String, BencodeValue> decodeDictionary(byte[] data) throws BencodeException {
        Map<String, BencodeValue> result = new HashMap<>();
        // Try-with-resources closes the parser. Any RuntimeException from reading, such as from
        // data that is not a dictionary, becomes a BencodeException that carries its message.
        try (BEParser parser = new BEParser(data)) {
            for (Map.Entry<String, BEObject<?>> entry : parser.readMap().getValue().entrySet()) {
                result.put(entry.getKey(), new BencodeValue(entry.getValue()));
            }
        } catch (RuntimeException e) {
            throw new BencodeException("not a bencoded dictionary: " + e.getMessage());
        }
        return result;
    }

    public byte[] getBytes() throws BencodeException {
        if (value instanceof BEString) {
            return ((BEString) value).getValue();
        }
        throw new BencodeException("not a string: " + value);
    }

    public String getString() throws BencodeException {
        return new String(getBytes(), StandardCharsets.UTF_8);
    }

    public int getInt() throws BencodeException {
        if (value instanceof BEInteger) {
            // intValue keeps only the low 32 bits, so an integer outside the int range comes back
            // altered without an error.
            return ((BEInteger) value).getValue().intValue();
        }
        throw new BencodeException("not an integer: " + value);
    }
}
