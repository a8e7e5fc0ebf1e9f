/*
 * Stand-in for the TTransport of the Thrift runtime fork this code was written against: libthrift's
 * transport base, plus getPeerAppId(), the application id of the peer at the other end.
 */
package org.apache.thrift.transport;

import java.io.Closeable;

public abstract class TTransport implements Closeable {

    public abstract boolean isOpen();

    /**
     * Whether more bytes may still be read.
     */
    public boolean peek() {
        return isOpen();
    }

    public abstract void open() throws TTransportException;

    public abstract void close();

    /**
     * Reads up to len bytes into buf at off; returns how many were read.
     */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /**
     * Reads exactly len bytes, or fails when the transport ends first.
     */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public void write(byte[] buf) throws TTransportException {
        write(buf, 0, buf.length);
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    public void flush() throws TTransportException {
    }

    /**
     * Buffered transports return their buffer; others null.
     */
    public byte[] getBuffer() {
        return null;
    }

    public int getBufferPosition() {
        return 0;
    }

    /**
     * -1 when the transport has no buffer.
     */
    public int getBytesRemainingInBuffer() {
        return -1;
    }

    public void consumeBuffer(int len) {
    }

    /**
     * The application id of the peer, or null when the transport does not know it.
     */
    public String getPeerAppId() {
        return null;
    }
}
