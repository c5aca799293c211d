/*
 * Holds connector properties in a string-keyed map and defines equality by the MdrProduct,
 * MdrProdInstance and HostName entries only, so two records for the same connector compare equal
 * even if their other entries differ. hashCode mixes the same three entries, which lets duplicate
 * connectors collapse into one entry in hash-based collections.
 */
package com.ca.sam.common.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class EventConnectorRecord implements Serializable, EventRecordProvider {
	/*
	 * Class to store Connector information retrieved from MDR: MdrProduct,
	 * MDRProdInstance, and HostName
	 */
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> connMap = new HashMap<String, Object>();

	/**
	 * Put connector properties
	 * 
	 * @param key
	 * @param value
	 */
	public void putValue(String key, Object value) {
		connMap.put(key, value);
	}

	/**
	 * Get connector properties map
	 * 
	 * @return HashMap of the connector properties
	 */
	public HashMap<String, Object> getConnMap() {
		// Returns the record's own map, not a copy, so writes through it change equals and
		// hashCode.
		return connMap;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (obj instanceof EventConnectorRecord) {
			EventConnectorRecord other = (EventConnectorRecord) obj;
			// Two empty records are equal, and an empty record never equals a non-empty one;
			// otherwise the three key entries are compared with Objects.equals, so an entry absent
			// on both sides counts as a match.
			if ((this.connMap.size() == 0) && (other.connMap.size() == 0)) {
				retVal = true;
			} else if ((this.connMap.size() != 0) && (other.connMap.size() != 0)) {
				retVal = Objects.equals(this.connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name()),
						other.connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name()))
						&& (Objects.equals(this.connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProdInstance.name()), other.connMap
								.get(EventUtil.CONN_ATTRS_ENUM.MdrProdInstance.name())))
						&& (Objects.equals(this.connMap.get(EventUtil.CONN_ATTRS_ENUM.HostName.name()), other.connMap
								.get(EventUtil.CONN_ATTRS_ENUM.HostName.name())));
			}
		}
		return retVal;
	}

	@Override
	public String toString() {
		String retString = new String("EventConnectorRecord: ");
		if (connMap.size() > 0) {
			Iterator<String> eventIter = null;
			String key = null;
			Object value = null;

			retString = retString + "Map size = " + connMap.size();
			retString = retString + "\n";
			Set<String> rawKeys = connMap.keySet();
			eventIter = rawKeys.iterator();
			while (eventIter.hasNext()) {
				key = eventIter.next();
				value = connMap.get(key);
				retString = retString + "Key=" + key + " Value=" + value;
				retString = retString + "\n";
			}
		}
		return retString;
	}

	/*
	 * override hashCode to return same hashCode for duplicate connectors
	 */
	@Override
	public int hashCode() {
		// Empty records hash to 0, matching the empty case in equals. A missing entry becomes the
		// string "null", so its hash still takes part, and because of the XOR the result is the
		// same whichever of the three keys holds a given value.
		if (connMap.size() == 0) {
			return 0;
		}
		int h = String.valueOf(connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name())).hashCode();
		h ^= String.valueOf(connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProdInstance.name())).hashCode();
		h ^= String.valueOf(connMap.get(EventUtil.CONN_ATTRS_ENUM.HostName.name())).hashCode();
		return h;
	}
}
