package com.rendato.spectrum.app.util.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents what callhome domains currently have a connection to the 
 * FrontEnd's VMB server.
 */
public class ClientDomainUpdate extends ClientDataUpdate
{
    /**
     * Our serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The defined data model name for this module.
     */
    public static final String DOMAIN_DATA_MODEL_NAME = "com.rendato.DomainClientDataModel";

    /**
     * Each map is keyed by the status itself, so adding the same domain twice (same ID and tag)
     * keeps one entry. put replaces the value with the latest object but keeps the first key,
     * which is why readers use values().
     */
    private Map<ClientDomainStatus,ClientDomainStatus> newDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>();
    private Map<ClientDomainStatus,ClientDomainStatus> changedDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>();
    private Map<ClientDomainStatus,ClientDomainStatus> removedDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>();

    /**
     * Used for localizing the domain status (only required on the client side).
     */
    private transient Locale locale;

    /*
     *	Public default ctor.
     */
    public ClientDomainUpdate()
    {
        super(DOMAIN_DATA_MODEL_NAME);
    }

    /**
     * The maps are new, but the ClientDomainStatus objects are shared with the original.
     * Serialization localizes private copies, so the shared objects keep their messages.
     */
    private ClientDomainUpdate(ClientDomainUpdate other)
    {
        super(other);
        newDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>(other.newDomains.size());
        newDomains.putAll(other.newDomains);
        changedDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>(other.changedDomains.size());
        changedDomains.putAll(other.changedDomains);
        removedDomains = new HashMap<ClientDomainStatus,ClientDomainStatus>(other.removedDomains.size());
        removedDomains.putAll(other.removedDomains);

        this.locale = other.locale;
    }

    /**
     * Helper function used by our custom serialization that localizes and writes a map to the object stream.
     */
    private void writeMap(ObjectOutputStream out,Map<ClientDomainStatus,ClientDomainStatus> map) throws IOException
    {
        // Wire format per map: a count, then that many status objects. readMap reads the same
        // layout.
        out.writeInt(map.size());
        Iterator<ClientDomainStatus> iter = map.values().iterator();

        while(iter.hasNext()) {
            // Each stored object is written as a localized copy, using the locale set through
            // setLocale.
            out.writeObject(iter.next().localizeMessage(locale));
        }
    }

    /**
     * Helper function used by our custom serialization that reads a map from the object stream.
     */
    private Map<ClientDomainStatus,ClientDomainStatus> readMap(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        int size = in.readInt();
        Map<ClientDomainStatus,ClientDomainStatus> map = new HashMap<ClientDomainStatus,ClientDomainStatus>(size);

        for(int i=0; i<size; i++) {
            ClientDomainStatus domain = (ClientDomainStatus)in.readObject();
            map.put(domain,domain);
        }

        return map;
    }

    // Custom serialization localizes the status messages before writing them.
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The order new, changed, removed must match readObject. Superclass fields such as status
        // and data model name are still written by ClientDataUpdate's own default serialization.
        writeMap(out,newDomains);
        writeMap(out,changedDomains);
        writeMap(out,removedDomains);
    }

    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
    {
        // The locale is transient and is not restored here; it is null after deserialization.
        newDomains = readMap(in);
        changedDomains = readMap(in);
        removedDomains = readMap(in);
    }

    /*
     *	Create a copy of this update.
     */
    @Override
    public Object clone()
    {
        return  new ClientDomainUpdate(this);
    }

    /**
     * Sets the current locale for the data prior to sending it to the client.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Adds a domain to the list of new domains.
     * @param domain    The ClientDomainStatus of the new Domain.
     */
    public void addNewDomain(ClientDomainStatus domain)
    {
        newDomains.put(domain,domain);
    }

    /**
     * Adds a domain to the list of changed domains.
     * @param domain    The ClientDomainStatus of the changed Domain.
     */
    public void addChangedDomain(ClientDomainStatus domain)
    {
        changedDomains.put(domain,domain);
    }

    /**
     * Adds a domain to the list of removed domains.
     * @param domain    The ClientDomainStatus of the removed Domain.
     */
    public void addRemovedDomain(ClientDomainStatus domain)
    {
        removedDomains.put(domain,domain);
    }

    /**
     * Returns the list of new domains.
     */
    public List<ClientDomainStatus> getNewDomainList()
    {
        // Returns a fresh list, so changes by the caller do not affect the update. Order follows
        // HashMap iteration and is unspecified.
        return new ArrayList<ClientDomainStatus>(newDomains.values());
    }

    /**
     * Returns the list of changed domains.
     */
    public List<ClientDomainStatus> getChangedDomainList()
    {
        return new ArrayList<ClientDomainStatus>(changedDomains.values());
    }

    /**
     * Returns the list of removed domains.
     */
    public List<ClientDomainStatus> getRemovedDomainList()
    {
        return new ArrayList<ClientDomainStatus>(removedDomains.values());
    }

    /**
     * Clear all updates and data from the
     * structure and mark it as an update.
     */
    @Override
    public void clear()
    {
        // After a clear, the next batch is sent as an incremental UPDATE rather than initial data.
        setStatus(ClientDataUpdate.UPDATE);
        newDomains.clear();
        changedDomains.clear();
        removedDomains.clear();
    }

    /**
     * Determines whether or not there is data in the structure.
     */
    @Override
    public boolean empty()
    {
        return (newDomains.size()==0) && (changedDomains.size()==0) && (removedDomains.size()==0);
    }

    /**
     * Dump the contents of the domain update.
     */
    @Override
    public String toString()
    {
        StringBuffer			buf;
        Iterator				iter;

        buf = new StringBuffer();
        buf.append("Client Domain Update:\nNew domains\n");

    iter = newDomains.values().iterator();
        while(iter.hasNext())
            buf.append((iter.next() + "\n"));

        buf.append("Changed domains:\n");

        iter = changedDomains.values().iterator();
        while(iter.hasNext())
            buf.append((iter.next() + "\n"));

        buf.append("Removed domains:\n");

        iter = removedDomains.values().iterator();
        while(iter.hasNext())
        buf.append((iter.next() + "\n"));

        return buf.toString();
    }
}
