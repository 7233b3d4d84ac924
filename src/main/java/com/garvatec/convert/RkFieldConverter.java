/*
 * Both directions work from one field list. rkFields walks the class and its superclasses, checks
 * each annotation and makes the fields accessible. bytes2entity then reads each field's bytes from
 * the frame, while entity2bytes sizes a zeroed frame and writes each field into it. Bit fields are
 * read by shifting and masking the word their bytes form, and written by OR-ing into what the
 * frame already holds, so fields sharing a word combine. A bad annotation or type throws
 * RkFieldException, and data that does not fit throws FieldConvertException.
 */
package com.garvatec.convert;

import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.garvatec.convert.util.ByteConvert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts between byte frames and objects whose fields carry {@link RkField}. Numbers are
 * big-endian. A byte or short is read signed, an int of 1 to 3 bytes unsigned, an int of 4 bytes
 * and a long whole. byte[] is copied raw, a String is its UTF-8 bytes padded with zeros. Fields
 * without the annotation are left alone.
 */
public class RkFieldConverter {

    /**
     * Fills the annotated fields of {@code entity} from {@code data} and returns the same object.
     */
    public static <T> T bytes2entity(T entity, byte[] data)
            throws IllegalAccessException, RkFieldException, FieldConvertException {
        // An empty frame only passes when the class has no annotated fields, since every field
        // needs at least one byte.
        if (data == null) {
            throw new FieldConvertException("no data");
        }
        for (Field field : rkFields(entity.getClass())) {
            RkField rk = field.getAnnotation(RkField.class);
            int position = rk.position();
            int length = rk.length();
            // The check runs per field while filling, so fields handled before the first one that
            // runs past the end stay set on the entity.
            if (position + length > data.length) {
                throw new FieldConvertException(field.getName() + " needs " + (position + length)
                        + " bytes, the data has " + data.length);
            }
            Class<?> type = field.getType();
            if (type == byte[].class) {
                // The bytes are copied, so later changes to the frame do not reach the field.
                field.set(entity, Arrays.copyOfRange(data, position, position + length));
                continue;
            }
            if (type == String.class) {
                int end = position + length;
                // Trailing zero bytes are dropped as padding and zeros inside the text are kept;
                // for example, 41 42 00 00 in a 4-byte field reads as "AB".
                while (end > position && data[end - 1] == 0) {
                    end--;
                }
                field.set(entity, new String(data, position, end - position, StandardCharsets.UTF_8));
                continue;
            }
            // The value is always read unsigned first, and signedness comes from the narrowing
            // casts below. For example, a 1-byte FF becomes 255 in an int but -1 in a byte.
            long value = ByteConvert.bytesToLong(data, position, length);
            if (isBitField(rk)) {
                // An unsigned shift followed by the mask keeps only the field's bits. For example,
                // word 0xB4 with bitPosition 2 and bitLength 3 gives (180 >>> 2) & 7 = 45 & 7 = 5.
                value = (value >>> rk.bitPosition()) & mask(rk.bitLength());
            }
            if (type == byte.class) {
                field.setByte(entity, (byte) value);
            } else if (type == short.class) {
                field.setShort(entity, (short) value);
            } else if (type == int.class) {
                field.setInt(entity, (int) value);
            } else if (type == long.class) {
                field.setLong(entity, value);
            } else if (type == boolean.class) {
                // Any nonzero value, in any bit of the field, reads as true.
                field.setBoolean(entity, value != 0);
            } else {
                throw new RkFieldException("unsupported type " + type + " of " + field.getName());
            }
        }
        return entity;
    }

    /**
     * Writes the annotated fields of {@code entity} into a frame as long as the furthest field
     * reaches. Bit fields are OR-ed into the word they share.
     */
    public static byte[] entity2bytes(Object entity)
            throws IllegalAccessException, RkFieldException, FieldConvertException {
        List<Field> fields = rkFields(entity.getClass());
        int size = 0;
        for (Field field : fields) {
            RkField rk = field.getAnnotation(RkField.class);
            // The frame ends where the furthest field ends, so unmapped bytes and gaps stay zero;
            // UpgradeRequestResult, for example, gives 5 bytes with byte 1 zero.
            size = Math.max(size, rk.position() + rk.length());
        }
        byte[] data = new byte[size];
        for (Field field : fields) {
            RkField rk = field.getAnnotation(RkField.class);
            int position = rk.position();
            int length = rk.length();
            Class<?> type = field.getType();
            if (type == byte[].class || type == String.class) {
                Object v = field.get(entity);
                // A null value writes nothing, and a shorter value is padded by the zeros already
                // in the frame.
                byte[] bytes = v == null ? new byte[0]
                        : type == String.class ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
                // UTF-8 bytes are counted, not characters, so two Chinese characters already take
                // six bytes.
                if (bytes.length > length) {
                    throw new FieldConvertException(field.getName() + " is longer than " + length + " bytes");
                }
                System.arraycopy(bytes, 0, data, position, bytes.length);
                continue;
            }
            long value;
            if (type == byte.class) {
                value = field.getByte(entity);
            } else if (type == short.class) {
                value = field.getShort(entity);
            } else if (type == int.class) {
                value = field.getInt(entity);
            } else if (type == long.class) {
                value = field.getLong(entity);
            } else if (type == boolean.class) {
                value = field.getBoolean(entity) ? 1 : 0;
            } else {
                throw new RkFieldException("unsupported type " + type + " of " + field.getName());
            }
            if (isBitField(rk)) {
                // Only values from 0 up to the mask fit; for example, 3 bits allow 0 to 7.
                if (value < 0 || value > mask(rk.bitLength())) {
                    throw new FieldConvertException(field.getName() + " does not fit " + rk.bitLength() + " bits");
                }
                // The bytes already written are read back, so bits set earlier by fields sharing
                // this word are kept. A whole field written over the same bytes afterwards
                // replaces them.
                value = ByteConvert.bytesToLong(data, position, length) | (value << rk.bitPosition());
            } else if (type == int.class && length < 4 && (value < 0 || value >= 1L << (8 * length))) {
                throw new FieldConvertException(field.getName() + " does not fit " + length + " bytes");
            }
            System.arraycopy(ByteConvert.longToBytes(value, length), 0, data, position, length);
        }
        return data;
    }

    private static boolean isBitField(RkField rk) {
        // A field counts as a bit field only when both attributes are set; if either stays WHOLE,
        // the field takes its bytes whole.
        return rk.bitPosition() != RkField.WHOLE && rk.bitLength() != RkField.WHOLE;
    }

    private static long mask(int bits) {
        // This guards against 1L << 64, which Java evaluates as 1L << 0 and which would give a
        // mask of 0; a 64-bit range is allowed here, since 8 bytes make 64 bits.
        return bits >= 64 ? -1L : (1L << bits) - 1;
    }

    private static List<Field> rkFields(Class<?> type) throws RkFieldException {
        List<Field> fields = new ArrayList<>();
        // The walk stops before Object, so inherited fields are converted too, with the subclass's
        // own fields listed first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RkField rk = field.getAnnotation(RkField.class);
                // Static fields are skipped even when they carry the annotation.
                if (rk == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                boolean raw = field.getType() == byte[].class || field.getType() == String.class;
                // This rejects a negative position, a zero length, a number over 8 bytes, a bit
                // range on an array or string, and a bit range past the field's bytes. For
                // example, bitPosition 6 with bitLength 3 on a 1-byte field fails because 9 > 8.
                if (rk.position() < 0 || rk.length() <= 0 || (!raw && rk.length() > 8)
                        || (isBitField(rk) && (raw || rk.bitPosition() < 0 || rk.bitLength() <= 0
                        || rk.bitPosition() + rk.bitLength() > 8 * rk.length()))) {
                    throw new RkFieldException("bad RkField on " + field.getName());
                }
                // This lets set and get reach private fields; it repeats on every conversion,
                // because each one calls rkFields again.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
