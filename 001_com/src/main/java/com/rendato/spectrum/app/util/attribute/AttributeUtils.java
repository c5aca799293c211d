package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.Counter;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Gauge;
import com.rendato.spectrum.app.util.common.TimeTicks;
import com.rendato.util.net.OctetString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

/**
 * Utility class for common handling of attributes.
 */
public class AttributeUtils {
	/**
	 * Value of byte used as a type tag for integer attribute.
	 */
	private static final byte INTEGER_TYPE = 1;

	/**
	 * Value of byte used as a type tag for long attribute.
	 */
	private static final byte LONG_TYPE = 2;

	/**
	 * Value of byte used as a type tag for UTF string attribute.
	 */
	private static final byte STRING_TYPE = 3;

	/**
	 * Value of byte used as a type tag for object value.
	 */
	private static final byte OBJECT_TYPE = 4;

	/**
	 * Value of byte used as a type tag for boolean attribute.
	 */
	private static final byte BOOLEAN_TYPE = 5;

	/**
	 * Value of byte used as a type tag for byte attribute.
	 */
	private static final byte BYTE_TYPE = 6;

	/**
	 * Value of byte used as a type tag for short attribute.
	 */
	private static final byte SHORT_TYPE = 7;

	/**
	 * Value of byte used as a type tag for float attribute.
	 */
	private static final byte FLOAT_TYPE = 8;

	/**
	 * Value of byte used as a type tag for double attribute.
	 */
	private static final byte DOUBLE_TYPE = 9;

	/**
	 * Value of byte used as a type tag for CsModelHandle attribute.
	 */
	private static final byte MODEL_HANDLE_TYPE = 10;


	/**
	 * The large UTF string support breaks the string into chunks of this
	 * many characters at writeUTF time and re-assembles the chunks when reading.
	 */
	private static int WRITEUTF_LIMIT = 65535 / 3;

	/**
	 * Integer object pool. Holds integers which are likely to be
	 * asked for just so there does not need to be a new integer
	 * allocation for every one.
	 */
	private static IntegerPool intPool = new IntegerPool(100);

	/**
	 * Long object pool. Holds longs which are likely to be
	 * asked for just so there does not need to be a new long
	 * allocation for every one.
	 */
	private static LongPool longPool = new LongPool(50);

	/**
	 * Checks the integer pool and returns an Integer with the given int value.
	 *
	 * @param intValue 32 bit integer value.
	 *
	 * @param poolable Whether the Integer object can be retrieved from a pool.
	 *
	 * @return The Integer object.
	 */
	public static Integer getInteger(int intValue, boolean poolable) {
		return poolable ? intPool.getInteger(intValue) : new Integer(intValue);
	}

	/**
	 * Checks the long pool and returns a Long with the given long value.
	 *
	 * @param longValue 64 bit long value.
	 *
	 * @return The Long object.
	 *
	 * @param poolable Whether the Long object can be retrieved from a pool.
	 */
	public static Long getLong(long longValue, boolean poolable) {
		return poolable ? longPool.getLong(longValue) : new Long(longValue);
	}

	/**
	 * Interns a string if the poolable flag is set.
	 * Interning a string results
	 * in a unique copy that can be compared with the == operator.
	 * Strings with high entropy should not be interned because that
	 * would fill up the JVM string pool.
	 *
	 * @param strValue string to be interned.
	 *
	 * @param poolable Whether the string should be interned.
	 */
	public static String getString(String strValue, boolean poolable) {
		// Interning returns the pooled instance. strValue must not be null when poolable is true.
		return poolable ? strValue.intern() : strValue;
	}

	/**
	 * Writes a Java object value to the stream preceded by a single
	 * byte tag that tells what Java type to expect. The value can be read
	 * back with unPackAttrValue.
	 *
	 * @param out The stream.
	 *
	 * @param value Attr value to write.
	 */
	public static void packAttrValue(ObjectOutputStream out, Object value) throws IOException {
		// A null is tagged OBJECT_TYPE and written with writeObject, so unPackAttrValue returns
		// null through readObject.
		if (value == null) {
			/* Don't worry about nulls. */
			out.writeByte(OBJECT_TYPE);
			out.writeObject(value);
		}
		else if (value.getClass() == Integer.class) {
			out.writeByte(INTEGER_TYPE);
			out.writeInt(((Integer) value));
		}
		else if (value.getClass() == Long.class) {
			out.writeByte(LONG_TYPE);
			out.writeLong(((Long) value));
		}
		else if (value.getClass() == Boolean.class) {
			out.writeByte(BOOLEAN_TYPE);
			out.writeBoolean(((Boolean) value));
		}
		else if (value.getClass() == Byte.class) {
			out.writeByte(BYTE_TYPE);
			out.writeByte((Byte) value);
		}
		else if (value.getClass() == Short.class) {
			out.writeByte(SHORT_TYPE);
			out.writeShort((Short) value);
		}
		else if (value.getClass() == Float.class) {
			out.writeByte(FLOAT_TYPE);
			out.writeFloat((Float) value);
		}
		else if (value.getClass() == Double.class) {
			out.writeByte(DOUBLE_TYPE);
			out.writeDouble((Double) value);
		}
		else if (value.getClass() == CsModelHandle.class) {
			out.writeByte(MODEL_HANDLE_TYPE);
			// Only the long handle is written, and unPackAttrValue rebuilds the CsModelHandle from
			// it.
			out.writeLong(((CsModelHandle) value).getModelHandle());
		}
		else if (value.getClass() == String.class) {
			/* Use special large UTF support. */
			out.writeByte(STRING_TYPE);
			// writeUTF cannot exceed 65535 encoded bytes and a char encodes to at most 3 bytes, so
			// longer strings are split into WRITEUTF_LIMIT-character chunks. blocks is
			// length / WRITEUTF_LIMIT and the reader expects blocks + 1 chunks, the last possibly empty.
			int blocks = ((String) value).length() / WRITEUTF_LIMIT;
			out.writeInt(blocks);
			if (blocks > 0) {
				int len = ((String) value).length();
				for (int i = 0; i <= len; i += WRITEUTF_LIMIT) {
					if (i + WRITEUTF_LIMIT > len) {
						out.writeUTF(((String) value).substring(i));
						break;
					}
					else {
						out.writeUTF(((String) value).substring(i, i + WRITEUTF_LIMIT));
					}
				}
			}
			else {
				out.writeUTF((String) value);
			}
		}
		else {
			// The checks above use exact getClass() matches, so subclasses of those types also
			// come here. Java serialization requires the value to be Serializable.
			out.writeByte(OBJECT_TYPE);
			out.writeObject(value);
		}
	}

	/**
	 * Unpackages a Java object value from the stream.
	 * The value is a single byte tag followed by the value data.
	 * <p>
	 * Shared instances of common Integer and Long objects are returned whenever
	 * possible, and strings are interned, if the poolable flag is set.
	 * <p>
	 * Finally, if all else fails, the full Java object
	 * is deserialized from the stream which can be expensive and inefficient
	 * for complicated objects.
	 *
	 * @param in The stream.
	 *
	 * @param poolable True to put certain classes of instances into a shared pool.
	 *
	 * @return The Java object.
	 */
	public static Object unPackAttrValue(ObjectInputStream in, boolean poolable) throws IOException, ClassNotFoundException {
		Object value = null;
		// The tag must be one written by packAttrValue. Only tags 1 to 10 are recognized, and
		// anything else throws IOException.
		byte type = in.readByte();
		if (type == INTEGER_TYPE) {
			int intValue = in.readInt();
			value = getInteger(intValue, poolable);
		}
		else if (type == LONG_TYPE) {
			long longValue = in.readLong();
			value = getLong(longValue, poolable);
		}
		else if (type == BOOLEAN_TYPE) {
			boolean boolValue = in.readBoolean();
			// Booleans always come back as the shared constants, whatever poolable is.
			value = boolValue ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (type == BYTE_TYPE) {
			byte byteValue = in.readByte();
			// Byte, Short, Float and Double values are never pooled.
			value = new Byte(byteValue);
		}
		else if (type == SHORT_TYPE) {
			short shortValue = in.readShort();
			value = new Short(shortValue);
		}
		else if (type == FLOAT_TYPE) {
			float floatValue = in.readFloat();
			value = new Float(floatValue);
		}
		else if (type == DOUBLE_TYPE) {
			double doubleValue = in.readDouble();
			value = new Double(doubleValue);
		}
		else if (type == MODEL_HANDLE_TYPE) {
			long modelHandle = in.readLong();
			value = new CsModelHandle(modelHandle);
		}
		else if (type == STRING_TYPE) {
			/* Use special large UTF support. */
			int blocks = in.readInt();
			// The first chunk is always present, and blocks counts only the extra chunks.
			String strValue = in.readUTF();
			if (blocks > 0) {
				for (int i = 0; i < blocks; i++) {
					strValue = strValue.concat(in.readUTF());
				}
			}
			// Poolable strings are interned only after all chunks are joined.
			value = getString(strValue, poolable);
		}
		else if (type == OBJECT_TYPE) {
			/* Read the object using Java serialization. It must be Serializable. */
			value = in.readObject();
		}
		else {
			throw new IOException("AttributeUtils.unPackAttrValue: invalid value type " + type);
		}
		return value;
	}

	/**
	 * Parses a string to generate an attribute value of the specified class.
	 *
	 * @param valueStr Value as a string.
	 *
	 * @param valueClass Class of the attribute value.
	 *
	 * @return Java instance of the attribute type object.
	 *
	 * @throws Exception Some error occurred.
	 */
	public static Object parseAttrValue(String valueStr, Class valueClass) throws Exception {
		Object value = null;
		if (valueClass == Integer.class) {
			// The text is decoded as a long and then narrowed, so out-of-range input wraps:
			// "0xFFFFFFFF" gives -1.
			value = new Integer(Long.decode(valueStr).intValue());
		}
		else if (valueClass == Long.class) {
			value = Long.decode(valueStr);
		}
		else if (valueClass == Boolean.class) {
			// Any text other than "true", ignoring case, gives false; no input is rejected.
			value = Boolean.valueOf(valueStr);
		}
		else if (valueClass == Double.class) {
			value = Double.valueOf(valueStr);
		}
		else if (valueClass == Counter.class) {
			value = new Counter(Long.decode(valueStr));
		}
		else if (valueClass == TimeTicks.class) {
			value = new TimeTicks(Long.decode(valueStr));
		}
		else if (valueClass == Gauge.class) {
			value = new Gauge(Long.decode(valueStr));
		}
		else if (valueClass == CsModelHandle.class) {
			value = new CsModelHandle(Long.decode(valueStr).longValue());
		}
		else if (valueClass == String.class) {
			value = valueStr;
		}
		else if (valueClass == OctetString.class) {
			// getBytes uses the platform default charset, so non-ASCII input may give different
			// bytes on different systems.
			value = new OctetString(valueStr.getBytes());
		}
		else {
			// Other classes need a public constructor taking one String. A null or empty string
			// yields null instead.
			if (valueStr != null && valueStr.length() > 0) {
				Constructor ctor = valueClass.getConstructor(new Class[] {String.class});
				value = ctor.newInstance(new Object[] {valueStr});
			}
		}
		return value;
	}
}
