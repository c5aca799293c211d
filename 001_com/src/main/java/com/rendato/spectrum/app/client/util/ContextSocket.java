package com.rendato.spectrum.app.client.util;

import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * A socket that listens for context changes from external clients.  This class is useful when you have multiple
 * instances of the standalone client running, and you wish to send the existing client instance a message
 * to tell it to do something.
 */
public class ContextSocket
{
    // only the project's own classes and the java.* value and collection types context data uses
    private static final ObjectInputFilter CONTEXT_FILTER =
        ObjectInputFilter.Config.createFilter("com.ca.**;com.rendato.**;java.lang.*;java.util.*;java.math.*;!*");

    // The socket opened to listen for context requests
    private ServerSocket listenSocket;

    // List of listeners
    private ArrayList<ContextSocketListener> listenerList = new ArrayList<ContextSocketListener>();

    /**
     * Creates a ContextSocket that listens on the given port for context requests.  A new thread
     * will be created that the socket accepts connections on.  If the port is in use by another
     * process, then this constructor keeps trying further ports in steps of 10.
     * @param port The port to use.
     */
    public ContextSocket(int port)
    {
        // Try to find a free socket starting at port and incrementing by 10's
        for (int tryPort = port;; tryPort += 10)
        {
            try
            {
                listenSocket = new ServerSocket(tryPort, 0, InetAddress.getByName(null));
            }
            catch(BindException e)
            {
                continue;   // try again with the next port
            }
            catch(IOException e)
            {
                System.err.println("Could not open socket on port " + tryPort +
                    " for context listening" + e);
            }
            if (listenSocket != null)
            // we got something!
            {
                // If we are listening on a different port, store that information
                if (tryPort != port)
                {
                    try
                    {
                        // Just do this to get status...if it fails, nothing to be done
                        HttpUtils.post("common/setContextPort?id=" + tryPort, null, null);
                    }
                    catch(Throwable e)
                    {
                    }
                }

                ThreadPool.addToGlobalQueue(new ThreadTask()
                {
                    Socket clientSocket = null;

                    public void performTask()
                    {
                        while (listenSocket != null)
                        {
                            try
                            {
                                clientSocket = listenSocket.accept();
                            } catch(SocketException e)
                            {
                                // ERROR: socket is probably closed, just exit
                                return;
                            } catch(Throwable e)
                            {
                                System.err.println("ContextSocket: accept failed : " + e);
                            }
                            if (clientSocket != null)
                            {
                                try
                                {
                                    ObjectInputStream in =
                                        new ObjectInputStream(clientSocket.getInputStream());
                                    in.setObjectInputFilter(CONTEXT_FILTER);
                                    Object context = in.readObject();
                                    notifyListeners(context);
                                }
                                catch(Throwable e)
                                {
                                    System.err.println("ContextSocket: client socket failed : " + e);
                                }
                                try
                                {
                                    clientSocket.close();
                                }
                                catch(Throwable e)
                                {
                                }
                            }
                        }
                    }

                    public String getName()
                    {
                        return "ContextSocket";
                    }
                });
                 // Create a shutdown hook to close the socket
                Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook")
                {
                    public void run()
                    {
                        if (listenSocket != null)
                        {
                            try
                            {
                                listenSocket.close();
                            }
                            catch(Throwable e)
                            {
                            }
                        }
                    }
                });
            }
            break;  // break out of loop...either we have a working socket or we're giving up
        }
    }

    /**
     * Notifies listeners of a context change request
     * @param context The context change request
     */
    private void notifyListeners(Object context)
    {
        for (int i = 0; i < listenerList.size(); i++)
        {
            try
            {
                ContextSocketListener l = listenerList.get(i);
                l.contextChangeRequested(context);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a listener for when context changes are requested
     * @param l The listener to add
     */
    public void addListener(ContextSocketListener l)
    {
        // If it is not already in the list of listeners, add it
        if (!listenerList.contains(l))
            listenerList.add(l);
    }

    /**
     * Removes a listener for when context changes are requested
     * @param l The listener to remove
     */
    public void removeListener(ContextSocketListener l)
    {
        listenerList.remove(l);
    }

    /**
     * Checks if the launchNew parameter is in use.
     * @param paramName The name of the parameter
     * @return if the launchNew parameter is in use
     */
    public static boolean isLaunchNew(String paramName)
    {
        return ((paramName != null) && paramName.toLowerCase().startsWith("launchnew"));
    }

    /**
     * Passes context data to an existing SPECTRUM client instance.
     * @param port The port to connect to.
     * @param context Any serializable object that represents context data to pass to an existing instance;
     * the instance reads only the project's own classes and java.lang, java.util and java.math types.
     * @return If a context socket existed to deliver the context
     */
    public static boolean passContext(int port, Object context)
    {
        boolean result = false;
        try
        {
            boolean launchNew = false;
            if ((context != null) && (context instanceof String[]))
            {
                String paramsArray[] = (String[])context;
                for(String param :paramsArray)
                {
                    int index = param.indexOf('=');
                    if (index >= 0)
                    {
                        String name = param.substring(0, index);
                        String value = param.substring(index+1);
                        if (isLaunchNew(name))
                        {
                            launchNew = Boolean.parseBoolean(value);
                        }
                    }
                }
            }
            if (false == launchNew)
            {
                Socket sock = new Socket(InetAddress.getByName(null), port);
                try
                {
                    ObjectOutputStream out =
                        new ObjectOutputStream(sock.getOutputStream());
                    out.writeObject(context);
                    out.flush();
                    result = true;
                }
                finally
                {
                    sock.close();
                }
            }
        }
        catch(ConnectException e)
        {
            System.err.println("Could not connect to context port " + port);
        }
        catch(IOException e)
        {
            System.err.println("Could not write to context port " + port);
        }
        return result;
    }
}
