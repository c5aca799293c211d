/*
 * Rebuilds an object by serializing it into a pipe and reading it back through an input stream
 * built around the given class loader, so the copy's classes are resolved by that loader. A daemon
 * thread does the writing while the caller reads, because writing and reading a pipe on one thread
 * blocks once the pipe's buffer fills. Callers hand over work through writeObject under
 * writeThread's monitor.
 */
package com.rendato.util.loader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class ObjectReloader implements Runnable {

  protected PipedInputStream inputStream = null;
  protected PipedOutputStream outputStream = null;
  protected ObjectInputStream objectInput = null;
  protected ObjectOutputStream objectOutput = null;
  protected Thread writeThread = null;
  protected Object writeObject = null;

  public ObjectReloader(ClassLoader loader) throws IOException {

    outputStream = new PipedOutputStream();
    inputStream = new PipedInputStream(outputStream);
    
    // The output stream writes its header on construction and the input stream reads it, so the
    // output must exist first.
    objectOutput = new ObjectOutputStream(outputStream);
    objectInput = new ClassLoaderObjectInputStream(inputStream, loader);

    writeThread = new Thread(this, "ObjectReloader");
    writeThread.setDaemon(true);
    writeThread.start();

  }

  protected void finalize() throws IOException {
    objectInput.close();
    inputStream.close();
    objectOutput.close();
    outputStream.close();
  }

  public Object reloadObject(Object oldObject) throws IOException, ClassNotFoundException {

    // Hands the object to the writer thread, then blocks in readObject until its bytes arrive.
    synchronized (writeThread) {
      writeObject = oldObject;
      writeThread.notify();
    }
    return objectInput.readObject();
  }

  public void run()
  {
    while (true) {

      Object oldObject = null;

      synchronized (writeThread) {
        // The loop covers spurious wakeups and a notify sent before this thread began waiting.
        while (writeObject == null) {
          try {
            writeThread.wait();
          } catch (InterruptedException e) {
          }
        }

        oldObject = writeObject;
        // Clearing the slot makes the next pass wait for a new request.
        writeObject = null;
      }

      try {
        objectOutput.writeObject(oldObject);
      } catch (IOException e) {
        // The output stream records the failure in the stream, so the reader sees it once flushed.
      }
      try {
        // Flushing pushes the buffered bytes into the pipe so the reader can finish.
        objectOutput.flush();
      } catch (IOException e) {
      }
      
    }
  }
    
}
