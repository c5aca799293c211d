package com.rendato.spectrum.app.util.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A response to a search request.
 * 
 */
public class SearchResponse
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Transient because writeObject() and readObject() serialize it by hand, as a count followed
     * by one long per handle.
     */
    private transient List list = null;
    private ArrayList searchPromptDataList = null;
    private boolean isResult = true;
    private boolean isSelTable = false;

    public SearchResponse(List list)
    {
        super();
        this.list = list;
    }

    // The model handle list is written as a count followed by the raw handles
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
        // A null list is written as a count of 0, so after deserialization it comes back as an
        // empty list, never null. This includes prompt-data responses.
        if (list == null)
            out.writeInt(0);
        else
        {
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++)
            {
                // Every element must be a CsModelHandle. Any other type throws ClassCastException
                // during serialization.
                CsModelHandle mh = (CsModelHandle) list.get(i);
                out.writeLong(mh.getModelHandle());                
            }
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Reads must mirror writeObject(): default fields first, then the count, then the handles.
        in.defaultReadObject();
        int size = in.readInt();
        // A negative count makes ArrayList throw IllegalArgumentException.
        list = new ArrayList<CsModelHandle>(size);
        for( int i = 0; i < size ; i++ )
        {
            CsModelHandle mh = new CsModelHandle(in.readLong());
            list.add(mh);
        }        
    }

    public SearchResponse(ArrayList searchPromptDataList)
    {
        super();
        this.searchPromptDataList = searchPromptDataList;
        // Marks this response as carrying prompt data. list stays null on this object until it is
        // deserialized.
        this.isResult = false;
    }

    /**
     * Get the list of model handles
     * 
     * @return 
     *         List of model handles
     */
    public List getList()
    {
        return this.list;
    }

    /**
     * Get the list of search prompt data
     * 
     * @return 
     *         ArrayList of search prompt data
     */
    public ArrayList getSearchPromptDataList()
    {
        return this.searchPromptDataList;
    }

    /**
     * Return whether the response is for Result data or SearchPromptData list
     * 
     * @return true
     *         if the response is for returning result data, false if
     *         searchPromptDataList
     */
    public boolean isResult()
    {
        return this.isResult;
    }

    /**
     * Return whether the results are also to be put in a side table
     * 
     * @return true
     *         if results are for side table
     */
    public boolean isSelTable()
    {
        return isSelTable;
    }

    /**
     * Flag the results as to be put in a side table
     * 
     * @param isSelTable true if results are for side table
     */
    public void setSelTable(boolean isSelTable)
    {
        this.isSelTable = isSelTable;
    }

}
