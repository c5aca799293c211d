package com.ca.sam.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class SafeObjectInputStream.
 */
public class SafeObjectInputStream extends ObjectInputStream {

	/** The Constant logger. */
	static final Logger logger = Logger.getLogger(SafeObjectInputStream.class);

	/** The white list of classes that are permitted. */
	private List<String> whiteList = null;

	/** The class name that needs to be deserialized. */
	private String className;

	/**
	 * Sets the class name to deserialize.
	 *
	 * @param classNameToDeserialize the new class name to deserialize
	 */
	public void setClassNameToDeserialize(String classNameToDeserialize) {
		this.className = classNameToDeserialize;
	}

	/**
	 * Instantiates a new safe object input stream.
	 *
	 * @param inputStream the input stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public SafeObjectInputStream(InputStream inputStream) throws IOException {
		super(inputStream);
		loadWhitelist();
	}

	/**
	 * Adds the class in whitelist.
	 *
	 * @param className the class name to be added
	 */
	private void addClassInWhitelist(String className) {
		whiteList.add(className);
	}

	/**
	 * Checks if is class in whitelist.
	 *
	 * @param className the class name to be checked
	 * @return true, if class is present in whitelist
	 */
	private boolean isClassInWhitelist(String className) {
		return whiteList.contains(className);
	}

	/* (non-Javadoc)
	 * @see java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
	 */
	@Override
	protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (whiteList == null) {
			loadWhitelist();
		}
        logger.info("Class to be deserialized:" + className);
        logger.info("Class in serialized object:" + desc.getName());
		// Both the expected class name and each class named in the stream must be listed, matched
		// by exact name. If setClassNameToDeserialize was never called, className is null and
		// every class is rejected.
		if (isClassInWhitelist(className) && isClassInWhitelist(desc.getName())) {
			return super.resolveClass(desc);
		} else {
			throw new InvalidClassException("Unauthorized deserialization attempt", desc.getName());
		}
	}

	/**
	 * Loads whitelist from GlobalDefaults.
	 */
	private void loadWhitelist() {
		whiteList = new ArrayList<String>();
		// getClasses returns the public member classes of GlobalDefaults, including inherited
		// ones, so only those become deserializable.
		for (Class<?> className : GlobalDefaults.class.getClasses()) {
			String name = className.getName();
			addClassInWhitelist(name);
		}

		// An enum's stream descriptor carries java.lang.Enum as its superclass, and that name also
		// passes through resolveClass. Without this entry, reading an enum fails.
		addClassInWhitelist("java.lang.Enum");
		logger.info("Required classes loaded into whitelist:" + whiteList.size());

	}
}
