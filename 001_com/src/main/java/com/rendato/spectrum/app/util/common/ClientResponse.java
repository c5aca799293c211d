/*
 * Bundles a response ID with an array of client data updates and renders both as text for logging;
 * the array is stored and handed back as given, not copied.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

public class ClientResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private ClientDataUpdate[] updateArray;
    /**
     * The -1 default is always overwritten, because the only constructor assigns the ID.
     */
    private int responseID = -1;

    /** constructor */
    public ClientResponse(int responseID, ClientDataUpdate[] updateArray) {
        this.responseID = responseID;
        this.updateArray = updateArray;
    }
    
    /** accessor */
    public int getResponseID() {
        return responseID;
    }

    /** accesor */
    public ClientDataUpdate[] getUpdateArray() {
        return updateArray;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Client Response: ")
          .append(getResponseID())
          .append("\n");
        ClientDataUpdate[] cdu = getUpdateArray();
        // A null array prints only the header line; numbering starts at 1, so the first update
        // appears as "update (1)".
        for(int i = 0; cdu != null && i < cdu.length; i++){
            sb.append("    update (")
              .append(i + 1)
              .append("): ")
              .append(cdu[i].toString())
              .append("\n");
        }
        return sb.toString();
    }
}
