/*
 * Stand-in for the TBase of the Thrift runtime fork this code was written against: the old,
 * struct interface with read and write alone (libthrift's adds field access by id). Compiled with
 * the sources, it takes the place of libthrift's TBase.
 */
package org.apache.thrift;

import java.io.Serializable;

import org.apache.thrift.protocol.TProtocol;

public interface TBase<T extends TBase<?, ?>, F extends TFieldIdEnum> extends Serializable {

    /**
     * Reads this struct's fields from the protocol.
     */
    void read(TProtocol iprot) throws TException;

    /**
     * Writes this struct's fields to the protocol.
     */
    void write(TProtocol oprot) throws TException;
}
