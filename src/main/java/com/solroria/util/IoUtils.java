/*
 * Reads whole streams or files into strings and closes resources without throwing. readAllBytes is
 * the shared core: it drains the stream in 8 KiB chunks and closes it in every case. The two read
 * methods decode its bytes with a named charset. Lombok's SneakyThrows lets checked exceptions
 * escape from methods that don't declare them.
 */
package com.solroria.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

public final class IoUtils {

    @SuppressWarnings("resource")
    @SneakyThrows
    private static byte[] readAllBytes(InputStream in) {
    	try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            int read;
            // Reads until read returns -1; the finally block closes the stream even on error, so
            // callers must not use it afterwards.
            while ((read = in.read(buf, 0, buf.length)) >= 0) {
                bytes.write(buf, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    @SneakyThrows
    public static String readString(InputStream in, String charSet) {
    	byte[] bytes = readAllBytes(in);
        try {
	    	if (bytes == null)
	    		return null;
	    	return new String(bytes,charSet);
        } catch (UnsupportedEncodingException e) {
        	throw new IOException("Unsupported encoding: " + e.getMessage(), e);
        }
    }

    
   /**
    * The FileInputStream is closed by readAllBytes. A missing file throws FileNotFoundException.
    */
   @SneakyThrows
   public static String readFile(File file, String charSet) throws IOException {
    	byte[] bytes = readAllBytes(new FileInputStream(file));
        try {
	    	if (bytes == null)
	    		return null;
	    	return new String(bytes,charSet);
        } catch (UnsupportedEncodingException e) {
        	throw new IOException("Unsupported encoding: " + e.getMessage(), e);
        }
    }

    /**
     * Works on any object: a Closeable is closed first, and every error is logged, never thrown.
     */
    public static void closeQuietly(Object closeable) {
        if (closeable != null) {
            if (closeable instanceof Closeable) {
                try {
                    ((Closeable) closeable).close();
                } catch (Exception e) {
                    // Do not throw: just log
                    LogFiles.warn(e);
                }
            }
            // After that, close() is also called by reflection unless a public isClosed() reports
            // true. A Closeable may therefore receive close() twice and must tolerate it; an
            // object with no public close() only produces a logged warning.
            try {
                boolean isClosed = false;
                try {
                    final Method isClosedMethod = closeable.getClass().getMethod("isClosed");
                    isClosed = isClosedMethod != null ? ((Boolean) isClosedMethod.invoke(closeable)).booleanValue() : false;
                } catch (NoSuchMethodException e) {
                    // Do nothing: isClosed not supported
                } catch (Exception e) {
                    LogFiles.warn(e);
                }
                if (!isClosed) {
                    closeable.getClass().getMethod("close").invoke(closeable);
                }
            } catch (Exception e) {
                LogFiles.warn(e);
            }
        }
    }
}
