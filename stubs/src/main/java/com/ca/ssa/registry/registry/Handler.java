/*
 * Stand-in part of the maker's service registry client (com.ca.ssa.registry): the handler of
 * registry: URLs (see RegistryFactory). A resource is a file under the registry directory; reading a
 * missing one fails, writing replaces it.
 */
package com.ca.ssa.registry.registry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class Handler extends URLStreamHandler {

    protected URLConnection openConnection(URL url) {
        return new URLConnection(url) {
            private File file() {
                String dir = System.getProperty("com.ca.ssa.registry.dir",
                        new File(System.getProperty("user.home"), "ssa-registry").getPath());
                return new File(dir, url.getPath());
            }

            public void connect() {
                connected = true;
            }

            public InputStream getInputStream() throws IOException {
                File f = file();
                if (!f.isFile()) {
                    throw new FileNotFoundException(url.toString());
                }
                return new FileInputStream(f);
            }

            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream() {
                    public void close() throws IOException {
                        File f = file();
                        if (f.getParentFile() != null) {
                            f.getParentFile().mkdirs();
                        }
                        Files.write(f.toPath(), toByteArray());
                    }
                };
            }
        };
    }
}
