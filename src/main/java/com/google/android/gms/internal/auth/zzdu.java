/*
 * Decodes protocol-buffer wire data from a byte array. Each reader takes a start position and
 * returns the position just past what it consumed, leaving its value in the shared zzdt holder:
 * zza for 32-bit varints, zzb for 64-bit varints, zzc for byte strings and messages. The
 * higher-level readers build on h, i and k for varints and on b and n for little-endian
 * fixed-width values. Read a holder field before the next call, because the next reader overwrites
 * it.
 */
package com.google.android.gms.internal.auth;

final class zzdu {
    /**
     * Reads a varint length, then that many bytes. A negative length throws zzfb.c(), a length
     * that runs past the array end throws zzfb.e(), and a zero length stores the shared zzef.zzb
     * instead of slicing.
     */
    static int a(byte[] bytes, int position, zzdt state) throws zzfb {
        int offset = h(bytes, position, state);
        int length = state.zza;
        if (length < 0) {
            throw zzfb.c();
        } else if (length <= bytes.length - offset) {
            if (length == 0) {
                state.zzc = zzef.zzb;
                return offset;
            }
            state.zzc = zzef.zzk(bytes, offset, length);
            return offset + length;
        } else {
            throw zzfb.e();
        }
    }

    static int b(byte[] bytes, int position) {
        // Little-endian, with bytes[position] as the lowest byte: the bytes 01 00 00 00 give 1.
        return ((bytes[position + 1] & 255) << 8) | (bytes[position] & 255) | ((bytes[position + 2] & 255) << 16) | ((bytes[position + 3] & 255) << 24);
    }

    /**
     * Creates an empty message from the schema and fills it through l up to the end-group tag. It
     * calls zze on the message before publishing it in zzc; d does the same for a length-prefixed
     * message read by m.
     */
    static int c(zzgi schema, byte[] bytes, int position, int limit, int endGroup, zzdt state) {
        Object message = schema.zzd();
        int offset = l(message, schema, bytes, position, limit, endGroup, state);
        schema.zze(message);
        state.zzc = message;
        return offset;
    }

    static int d(zzgi schema, byte[] bytes, int position, int limit, zzdt state) throws zzfb {
        Object message = schema.zzd();
        int offset = m(message, schema, bytes, position, limit, state);
        schema.zze(message);
        state.zzc = message;
        return offset;
    }

    /**
     * Reads repeated messages stored as consecutive tag-plus-message records. After each one it
     * peeks at the next tag and stops when that tag differs, returning the offset before it so the
     * caller reads that tag again.
     */
    static int e(zzgi schema, int tag, byte[] bytes, int position, int limit, zzez list, zzdt state) throws zzfb {
        int offset = d(schema, bytes, position, limit, state);
        list.add(state.zzc);
        while (offset < limit) {
            int next = h(bytes, offset, state);
            if (tag != state.zza) {
                return offset;
            }
            offset = d(schema, bytes, next, limit, state);
            list.add(state.zzc);
        }
        return offset;
    }

    static int f(byte[] bytes, int position, zzez list, zzdt state) throws zzfb {
        zzew intList = (zzew) list;
        int offset = h(bytes, position, state);
        // The end is measured from just after the length prefix. A varint that straddles it leaves
        // offset past end, which throws zzfb.e().
        int end = state.zza + offset;
        while (offset < end) {
            offset = h(bytes, offset, state);
            intList.zze(state.zza);
        }
        if (offset == end) {
            return offset;
        }
        throw zzfb.e();
    }

    /**
     * Stores an unknown field in fields, keyed by the full tag, and picks the decoder from the low
     * three bits (the wire type). Field number 0, or wire type 4, 6 or 7, throws zzfb.a().
     */
    static int g(int tag, byte[] bytes, int position, int limit, zzha fields, zzdt state) throws zzfb {
        int fieldNumber = tag >>> 3;
        if (fieldNumber != 0) {
            int wireType = tag & 7;
            if (wireType == 0) {
                int offset = k(bytes, position, state);
                fields.f(tag, state.zzb);
                return offset;
            } else if (wireType == 1) {
                fields.f(tag, n(bytes, position));
                return position + 8;
            } else if (wireType == 2) {
                int offset = h(bytes, position, state);
                int length = state.zza;
                if (length < 0) {
                    throw zzfb.c();
                } else if (length <= bytes.length - offset) {
                    if (length == 0) {
                        fields.f(tag, zzef.zzb);
                    } else {
                        fields.f(tag, zzef.zzk(bytes, offset, length));
                    }
                    return offset + length;
                } else {
                    throw zzfb.e();
                }
            } else if (wireType == 3) {
                // Group: read nested fields until the matching end-group tag
                int endGroupTag = (fieldNumber << 3) | 4;
                // For field 5 the end tag is (5 << 3) | 4 = 44. Nested fields recurse into g, and
                // reaching limit without meeting the end tag throws zzfb.d().
                zzha group = zzha.c();
                int nestedTag = 0;
                while (position < limit) {
                    position = h(bytes, position, state);
                    nestedTag = state.zza;
                    if (nestedTag == endGroupTag) {
                        break;
                    }
                    position = g(nestedTag, bytes, position, limit, group, state);
                }
                if (position <= limit && nestedTag == endGroupTag) {
                    fields.f(tag, group);
                    return position;
                }
                throw zzfb.d();
            } else if (wireType == 5) {
                fields.f(tag, b(bytes, position));
                return position + 4;
            } else {
                throw zzfb.a();
            }
        } else {
            throw zzfb.a();
        }
    }

    static int h(byte[] bytes, int position, zzdt state) {
        int next = position + 1;
        byte first = bytes[position];
        // A non-negative byte has its high bit clear, so it is the whole value: 0x05 gives 5.
        if (first >= 0) {
            state.zza = first;
            return next;
        }
        return i(first, bytes, next, state);
    }

    /**
     * Continues a varint whose first byte had its high bit set, adding seven bits per byte. For
     * example, 0xAC followed by 0x02 gives 0x2C | (2 << 7) = 300. Bits beyond 32 fall off the int,
     * so a ten-byte sign-extended value keeps its low 32 bits.
     */
    static int i(int firstByte, byte[] bytes, int position, zzdt state) {
        int value = firstByte & 127;
        byte current = bytes[position++];
        if (current >= 0) {
            state.zza = value | (current << 7);
            return position;
        }
        value |= (current & Byte.MAX_VALUE) << 7;
        current = bytes[position++];
        if (current >= 0) {
            state.zza = value | (current << 14);
            return position;
        }
        value |= (current & Byte.MAX_VALUE) << 14;
        current = bytes[position++];
        if (current >= 0) {
            state.zza = value | (current << 21);
            return position;
        }
        value |= (current & Byte.MAX_VALUE) << 21;
        current = bytes[position++];
        if (current >= 0) {
            state.zza = value | (current << 28);
            return position;
        }
        value |= (current & Byte.MAX_VALUE) << 28;
        // Skip the remaining bytes of an over-long varint
        while (bytes[position++] < 0) {
        }
        state.zza = value;
        return position;
    }

    /**
     * Uses the same peek-and-stop scheme as e, but for unpacked repeated varints, where each
     * record is a tag followed by one varint.
     */
    static int j(int tag, byte[] bytes, int position, int limit, zzez list, zzdt state) {
        zzew intList = (zzew) list;
        int offset = h(bytes, position, state);
        intList.zze(state.zza);
        while (offset < limit) {
            int next = h(bytes, offset, state);
            if (tag != state.zza) {
                break;
            }
            offset = h(bytes, next, state);
            intList.zze(state.zza);
        }
        return offset;
    }

    /**
     * 64-bit counterpart of h with the same single-byte fast path; each further byte adds seven
     * bits at the next shift.
     */
    static int k(byte[] bytes, int position, zzdt state) {
        int offset = position + 1;
        long first = (long) bytes[position];
        if (first >= 0) {
            state.zzb = first;
            return offset;
        }
        byte current = bytes[offset++];
        long value = (first & 127) | (((long) (current & Byte.MAX_VALUE)) << 7);
        int shift = 7;
        while (current < 0) {
            current = bytes[offset++];
            shift += 7;
            value |= ((long) (current & Byte.MAX_VALUE)) << shift;
        }
        state.zzb = value;
        return offset;
    }

    static int l(Object message, zzgi schema, byte[] bytes, int position, int limit, int endGroup, zzdt state) {
        zzga messageSchema = (zzga) schema;
        int offset = messageSchema.a(message, bytes, position, limit, endGroup, state);
        state.zzc = message;
        return offset;
    }

    /**
     * Reads the length inline and calls i only for multi-byte lengths. The length is bounded by
     * limit rather than by the array length, so a nested message stays inside its parent, and zzg
     * then parses exactly [offset, end).
     */
    static int m(Object message, zzgi schema, byte[] bytes, int position, int limit, zzdt state) throws zzfb {
        int offset = position + 1;
        int length = bytes[position];
        if (length < 0) {
            offset = i(length, bytes, offset, state);
            length = state.zza;
        }
        if (length < 0 || length > limit - offset) {
            throw zzfb.e();
        }
        int end = length + offset;
        schema.zzg(message, bytes, offset, end, state);
        state.zzc = message;
        return end;
    }

    static long n(byte[] bytes, int position) {
        // Each byte is masked to 255 after widening, so sign extension cannot set high bits.
        return ((((long) bytes[position + 7]) & 255) << 56) | (((long) bytes[position]) & 255) | ((((long) bytes[position + 1]) & 255) << 8) | ((((long) bytes[position + 2]) & 255) << 16) | ((((long) bytes[position + 3]) & 255) << 24) | ((((long) bytes[position + 4]) & 255) << 32) | ((((long) bytes[position + 5]) & 255) << 40) | ((((long) bytes[position + 6]) & 255) << 48);
    }
}
