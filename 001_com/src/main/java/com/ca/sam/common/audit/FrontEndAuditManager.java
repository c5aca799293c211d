/*
 * Sends audit records to a server over HTTP and reads them back. Each method opens its own
 * connection and closes it in a finally block. clientWriteAuditRecord posts to the shared base URL
 * from HttpMethod. writeAuditRecord and readAuditRecords first fetch the ServerDomainList from the
 * global context, pick the HttpServerDomain for the domain ID and post to the base URL of its
 * ClientUpdatePoller. Writes report success as a boolean, and reads return the server's records or
 * null on any failure.
 */
package com.ca.sam.common.audit;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.web.domain.HttpServerDomain;
import com.rendato.spectrum.app.web.domain.ServerDomain;
import com.rendato.spectrum.app.web.domain.ServerDomainList;
import com.rendato.util.DecompressInputStream;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.net.http.PostMethod;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

/**
 * This is the RPC class that is called from the client-side code to send and read
 * audit records.
 *
 */
public class FrontEndAuditManager   
{
    // posts the record to the default URL base
    public boolean clientWriteAuditRecord(int type, String typeDetail, Long internalID,
                                          Long tenantID, int action, String actionDetail,
                                           String component, String userName, Long domainID, ApplicationContext ac)
    {
    	HttpConnection connection = null;
    	// Starts true and is cleared on a non-200 status or any thrown error, so failures reach
    	// the caller as false rather than as an exception.
    	Boolean rc = true;
        try 
        {
        	AuditRecord req = new AuditRecord();
        	req.setType(type);
    		req.setTypeDetail(typeDetail);
    		req.setInternalID(internalID);
    		req.setAction(action);
    		req.setActionDetail(actionDetail);
    		req.setComponent(component);
    		req.setUserName(userName);
    		req.setDomainID(domainID);
            String request = "common/writeAuditRecord";
            URL url = new URL(HttpMethod.getURLBase(), request);
            connection = HttpConnectionManager.getNewConnection(url);
            PostMethod method = new PostMethod(url);
            method.setRequestBody(req);
            
            // Only 200 counts as success; any other status, including other 2xx codes, is logged
            // and returns false.
            int statusCode = method.execute(connection);
            if (statusCode != 200)
			{
			    ErrorLog.log("Error = " + HttpStatus.getStatusText(statusCode));
			    rc = false;
			}
		} 
        catch (Throwable e) 
		{
			// Catching Throwable keeps every error, runtime ones included, inside this method,
			// where it is logged and turned into a false return.
			ErrorLog.log("writeAuditRecord() request failed: " + e);
			e.printStackTrace();
            rc = false;
		} 
        finally 
		{
           // connection is still null if the URL or connection setup threw, so the guard avoids a
           // NullPointerException in the finally block.
           if (connection != null) connection.close();
		}
        return rc;
    }
    
 // posts the record to the server of the given domain
    public boolean writeAuditRecord(int type, String typeDetail, Long internalID,
                                           Long tenantID, int action, String actionDetail,
                                           String component, String userName, Long domainID, ApplicationContext ac)
    {
    	HttpConnection connection = null;
    	AuditRecord req = new AuditRecord();
    	Boolean rc = true;
        try 
        {
            ServerDomainList serverDomainList = null;
            try
            {
                serverDomainList = (ServerDomainList)ContextFactory.getContextObject("com.rendato.web.domain.ServerDomainList",
                        "global", ac);
            }
            catch(Exception e)
            {
                // When the domain list cannot be fetched, nothing is sent and the method reports
                // true.
                return true;
            }
         	req.setType(type);
    		req.setTypeDetail(typeDetail);
    		req.setInternalID(internalID);
    		req.setAction(action);
    		req.setActionDetail(actionDetail);
    		req.setComponent(component);
    		req.setUserName(userName);
    		req.setDomainID(domainID);        
			ClientUpdatePoller poller = null;
			ServerDomain domain = null;

			// A null list, an unknown domain ID or a non-HTTP domain all leave poller null, which
			// the check below turns into an exception that the outer catch reports as false.
			if (serverDomainList != null)
			{
				if ((domain = serverDomainList.getServerDomain(domainID)) == null)
				{
					// The ID is logged in hex, so a domain ID of 255 appears as 0xff.
					ErrorLog.log("No domain found for 0x"+Long.toHexString(domainID));
				}
				else if (domain instanceof HttpServerDomain)
				{
					poller = ((HttpServerDomain)domain).getClientUpdatePoller();
				}
				else
				{
					ErrorLog.log("HttpModelRepository: ERROR: the domain for 0x"+Long.toHexString(domainID)+" is not an HttpServerDomain");
				}

			}

			if (null == poller)
				throw new Exception("ClientUpdatePoller is null.");
			
            String request = "common/writeAuditRecord";
            URL url = new URL(poller.getURLBase(), request);
            connection = HttpConnectionManager.getNewConnection(url);
            PostMethod method = new PostMethod(url);
            method.setRequestBody(req);
            
            int statusCode = method.execute(connection);
            if (statusCode == 200)
            {
                InputStream is = method.getResponseBodyAsStream();
                Inflater inf = null;
                // A compression level of 0 means the body is read as is. Any other level wraps the
                // stream in an Inflater-backed stream, and that Inflater is ended in the finally
                // below to release its native memory.
                if (Compressor.getCompressionLevel() != 0)
                {
                    inf = new Inflater();
                    is = new DecompressInputStream(is, inf, Compressor.getCompressBufSize());
                }
                try
                {
                    // Constructing the ObjectInputStream reads the serialization header, so a body
                    // that is not a serialized stream throws here and the method returns false.
                    ObjectInputStream ois = new ObjectInputStream(is);
                    ois.close();
                }
                finally
                {
                    if (inf != null)
                    {
                        inf.end();
                    }
                }
            }
            else
            {
                ErrorLog.log("Error = " + HttpStatus.getStatusText(statusCode));
                rc = false;
            }
        } 
        catch (Throwable e)
        {
            ErrorLog.log("writeAuditRecord() request failed: " + e);
            e.printStackTrace();
            rc = false;
        }
        finally
        {
           if (connection != null) connection.close();
        }
        return rc;
    }
   

 // reads the matching records from the server of the given domain
    public List<AuditRecord> readAuditRecords(ReadAuditRecordRequest req, 
    		Long domainID, ApplicationContext ac)
    {
    	HttpConnection connection = null;
    	List<AuditRecord> auditRecordList = null;
        try
        {
            ServerDomainList serverDomainList = null;
            // Unlike in writeAuditRecord, a failure to fetch the domain list is not caught
            // locally; it reaches the outer catch and the method returns null.
            serverDomainList = (ServerDomainList)ContextFactory.getContextObject("com.rendato.web.domain.ServerDomainList",
                    "global", ac);
            ClientUpdatePoller poller = null;
            ServerDomain domain = null;
            
            if (serverDomainList != null)
            {
                if ((domain = serverDomainList.getServerDomain(domainID)) == null)
                {
                    ErrorLog.log("No domain found for 0x"+Long.toHexString(domainID));
                }
                else if (domain instanceof HttpServerDomain)
                {
                    poller = ((HttpServerDomain)domain).getClientUpdatePoller();
                }
                else
                {
                    ErrorLog.log("readAuditRecords: ERROR: the domain for 0x"+
                             Long.toHexString(domainID)+
                             " is not an HttpServerDomain");
                }
            }
            if (null == poller)
                throw new Exception("ClientUpdatePoller is null.");
            
            String request = "common/readAuditRecords";
            URL url = new URL(poller.getURLBase(), request);
            ErrorLog.log("URL = " + url.toString());
           
            connection = HttpConnectionManager.getNewConnection(url);
            PostMethod method = new PostMethod(url);
            method.setRequestBody(req);
            
            int statusCode = method.execute(connection);
            if (statusCode == 200)
            {
            	AuditRecord ar = null;
                Object result = Compressor.decompress(method.getResponseBodyAsStream(), true);
                // The server may answer with one AuditRecord or with a list. A single record is
                // wrapped in a new one-element list so callers always receive a List.
                if (result.getClass().equals(AuditRecord.class) )
                {
                	ar = (AuditRecord)result;
                	auditRecordList = new ArrayList<AuditRecord>();
                	auditRecordList.add(ar);
                }
                else
                {
                	// The cast checks only that the result is a List; the element type is not
                	// checked at runtime.
                	auditRecordList = (List<AuditRecord>)result;
                }
			} 
			else
			{
			    // On a non-200 status auditRecordList stays null, the same value returned after an
			    // exception, so a null result does not tell the two cases apart.
			    ErrorLog.log("Error = " + HttpStatus.getStatusText(statusCode));
			}
        } 
		catch (Throwable e) 
		{
			ErrorLog.log("readAuditRecords() request failed: " + e);
			e.printStackTrace();
		} 
		finally 
		{
           if (connection != null) connection.close();
		}
        return auditRecordList;
    }
 
}
