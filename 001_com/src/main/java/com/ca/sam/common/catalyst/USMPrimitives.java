package com.ca.sam.common.catalyst;

import java.util.HashSet;
import java.util.Set;

/**
 * Interface containing an enumerated Type of the Schema Primitive types.
 * 
 */
public interface USMPrimitives {

	/**
	 * Used by client code that dynamically creates an instance of a class
	 * whose name is the simple name (in lowercase) of the enumerated type and
	 * whose argument is the value specified in the catalog notebook.
	 */
	public static final String PRIMITIVE_ENUM_NAME_PREFIX = "_";

	/**
	 * Enumerated Type of the Schema Primitive types.
	 */
	public static enum Type {
		_anyType, _anySimpleType, _string, _boolean, _decimal,
		_float, _double, _duration, _dateTime, _time, _date, _gYearMonth,
		_gYear, _gMonthDay, _gDay, _gMonth, _hexBinary, _base64Binary,
		_anyURI, _QName, _NOTATION, _integer, _nonPositiveInteger,
		_negativeInteger, _long, _int, _short, _byte, _nonNegativeInteger,
		_positiveInteger, _unsignedLong, _unsignedInt, _unsignedShort,
		_unsignedByte, _normalizedString, _token, _language, _Name,
		_NCName, _ID, _IDREF, _IDREFS, _ENTITY, _ENTITIES, _NMTOKEN,
		_NMTOKENS;

		/**
		 * @return a Set of Strings containing the xml-schema primitive type
		 * names.
		 */
		public static Set<String> getTypeNames() {
			final Set<String> names = new HashSet<String>();
			for (Type type : Type.values()) {
				names.add(type.getName());
			}
			return names;
		}
		
		/**
		 * @return the xml-schema primitive type name.
		 */
		public String getName() {
			return name().substring(1);
		}
	}
}
