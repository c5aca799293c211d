/*
 * Static helpers that turn rule XML into ClientDrlRules and back. Parsing and writing both run a
 * ValidationVisitor over the whole tree, built from the static validateUsmIdentifiers flag and
 * typeValidator. Calls to the two setters therefore affect every later parse or write in the JVM.
 * Any validation error is logged at fatal level and reported as a ParsingException carrying only a
 * generic message.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * Factory for ClientDrlRules. JAXB Wrapper
 */
public final class ClientDrlRulesFactory {

    private static final Logger LOG = Logger.getLogger(ClientDrlRulesFactory.class);

    private static boolean validateUsmIdentifiers = false;
    /**
     * Stays in place until setTypeValidator replaces it, and is handed to every ValidationVisitor
     * this class creates.
     */
    private static TypeValidator typeValidator = new TypeValidatorEmptyImpl();

    private static JAXBContext jaxbContext = null;

    private ClientDrlRulesFactory() {
        // Not to be instantiated
    }

    /**
     * The context is built on first use and then reused. It lists the concrete expression classes
     * as well as the abstract ones, so JAXB can bind the subclasses that stand behind Criterion
     * references.
     */
    private static JAXBContext getContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext =
                    JAXBContext.newInstance(ClientDrlRules.class, UnscopedRelationship.class, Relationship.class,
                                            GenericRelationship.class, DynamicGroup.class, Entity.class, Condition.class, Criterion.class,
                                            GlobalSchedule.class, AndExpr.class, OrExpr.class, Comparison.class, LogicalOperator.class,
                                            ScopeSerialization.class, JaxbScopeAdapter.class);
        }
        return jaxbContext;
    }

    public static void setValidateUsmIdentifiers(final boolean pValidateUsmIdentifiers) {
        validateUsmIdentifiers = pValidateUsmIdentifiers;
    }

    public static void setTypeValidator(final TypeValidator pTypeValidator) {
        typeValidator = pTypeValidator;
    }

    public static ClientDrlRules parse(final String pFileName) throws ParsingException {
        // The name is resolved as a classpath resource relative to the ClientDrlRules package, and
        // the reader uses the platform default charset.
        final Reader reader = new InputStreamReader(ClientDrlRules.class.getResourceAsStream(pFileName));
        try {
            return parseReader(reader);
        }
        finally {
            // Closing happens in finally, so the stream is released whether parsing returns or
            // throws; a close failure is only logged, so it does not replace the parse result or
            // exception.
            try {
                reader.close();
            }
            catch (final IOException e) {
                LOG.warn("Could not close resource " + pFileName, e);
            }
        }
    }

    public static ClientDrlRules parseString(final String pFileContent) throws ParsingException {
        return parseReader(new StringReader(pFileContent));
    }

    private static ClientDrlRules parseReader(final Reader reader) throws ParsingException {

        final ClientDrlRules clientDrlRules;
        final ValidationVisitor vv;

        try {
            final JAXBContext ctx = getContext();
            final Unmarshaller unmarshaller = ctx.createUnmarshaller();
            // no DTDs or external entities in rule documents
            final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Unmarshalling goes through an XMLStreamReader from the configured factory rather
            // than the raw Reader, so the two factory properties set above apply to the input.
            clientDrlRules = (ClientDrlRules)unmarshaller.unmarshal(inputFactory.createXMLStreamReader(reader));

            vv = new ValidationVisitor(validateUsmIdentifiers, typeValidator);
            // The visitor collects errors instead of throwing, so the whole tree is checked before
            // any decision is made.
            clientDrlRules.accept(vv);
        }
        catch (final JAXBException e) {
            throw new ParsingException(e);
        }
        catch (final XMLStreamException e) {
            // The stream error is wrapped in a JAXBException, so callers see the same kind of
            // cause as for a binding failure.
            throw new ParsingException(new JAXBException(e));
        }

        // A single collected error rejects the whole document; the details go only to the log.
        if (vv.getAllErrors().size() > 0) {
            LOG.fatal(vv.getAllErrors());

            throw new ParsingException("Client XML Validation error - for more details see log file");
        }

        return clientDrlRules;
    }

    /**
     * The object is validated before marshalling, so rules that fail validation are never written
     * out, and they raise ParsingException even though nothing is parsed.
     */
    public static String asString(final ClientDrlRules pObject) throws JAXBException, ParsingException {

        final ValidationVisitor vv = new ValidationVisitor(validateUsmIdentifiers, typeValidator);
        pObject.accept(vv);

        if (vv.getAllErrors().size() > 0) {
            LOG.fatal(vv.getAllErrors());

            throw new ParsingException("Client XML Validation error - for more details see log file");
        }

        final StringWriter sw = new StringWriter();
        final Marshaller marshaller = getContext().createMarshaller();
        // These are the standard JAXB encoding and formatted-output properties; the encoding is
        // only declared in the XML header, since the result is a String.
        marshaller.setProperty("jaxb.encoding", "UTF-8");
        marshaller.setProperty("jaxb.formatted.output", true);
        marshaller.marshal(pObject, sw);
        return sw.toString();
    }

    /**
     * The four rule lists start empty, while globalSchedule is left null.
     */
    public static ClientDrlRules createEmptyRules() {
        final ClientDrlRules result = new ClientDrlRules();
        result.setDynamicGroup(new ArrayList<DynamicGroup>());
        result.setRelationship(new ArrayList<Relationship>());
        result.setGenericRelationship(new ArrayList<GenericRelationship>());
        result.setUnscopedRelationship(new ArrayList<UnscopedRelationship>());
        return result;
    }
}
