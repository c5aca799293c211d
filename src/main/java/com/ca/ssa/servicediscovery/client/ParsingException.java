package com.ca.ssa.servicediscovery.client;

import javax.xml.bind.JAXBException;

/**
 * Thrown when a rules document cannot be read, bound or validated.
 */
public class ParsingException extends Exception {

    private static final long serialVersionUID = 260L;

    public ParsingException(final String message) {
        super(message);
    }

    public ParsingException(final JAXBException cause) {
        super(cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause.getLinkedException()), cause);
    }
}
