package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * WhisperLink connection layer. The client side, on open(), sends its connection headers (the
 * service, the calling device, the connection id, ...) and reads the response: a code (200 when
 * the service takes the connection) and response headers. The server side reads the connection
 * headers when it is accepted and sends the response before its first data, or on close. The
 * calling app's id travels in the headers too (getPeerAppId).
 * Headers and response travel as TBinaryProtocol values; then the Thrift calls follow.
 */
public class TWhisperLinkTransport extends TLayeredTransport {
    private static final String SID = "x-amzn-sid";
    private static final String UUID_HEADER = "x-amzn-uuid";
    private static final String CONNECTION_ID = "x-amzn-conn-id";
    private static final String CHANNEL = "x-amzn-channel";
    private static final String DEVICE = "x-amzn-device";
    private static final String SERVICES_HASH = "x-amzn-svc-hash";
    private static final String ASSOCIATED_ID = "x-amzn-assoc-id";
    private static final String APP_ID = "x-amzn-app-id";
    private static final String DIRECT_APP_CONNECTION = "x-amzn-direct-conn";
    private static final String DIRECT_APP_CONNECTION_INFO = "x-amzn-direct-conn-info";
    private static final int OK = 200;

    private final boolean clientSide;
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, String> responseHeaders = new HashMap<String, String>();
    private int responseCode = -1;
    private boolean responseDone;
    private TProtocol clientProtocol;

    /**
     * Client side: a connection to service on destination, from source, over channel.
     */
    public TWhisperLinkTransport(TTransport delegate, String associatedId, Description service, Device source,
            Device destination, String channel, String connectionKey, String sourceServicesHash,
            int connectionInfoVersion, String sourceConnectionMetadata, String accountHint, String deviceType) {
        this(delegate, service == null ? null : service.getSid(), source == null ? null : source.getUuid(), true,
                channel, UUID.randomUUID().toString(), sourceServicesHash, associatedId, true);
        if (source != null) {
            headers.put(DEVICE, encode(source));
        }
        headers.put(APP_ID, PlatformManager.getPlatformManager().getAppId());
    }

    /**
     * Client side when clientSide is set, with the given headers (null ones left out); a
     * forwarding transport gets them with writeConnectionHeaders. Server side otherwise. The last
     * flag makes no difference to this layer.
     */
    public TWhisperLinkTransport(TTransport delegate, String sid, String uuid, boolean clientSide, String channel,
            String connectionId, String servicesHash, String associatedId, boolean unused) {
        super(delegate);
        this.clientSide = clientSide;
        putHeader(SID, sid);
        putHeader(UUID_HEADER, uuid);
        putHeader(CHANNEL, channel);
        putHeader(CONNECTION_ID, connectionId);
        putHeader(SERVICES_HASH, servicesHash);
        putHeader(ASSOCIATED_ID, associatedId);
    }

    private void putHeader(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
    }

    /**
     * Server side: reads the connection headers of an accepted connection.
     */
    static TWhisperLinkTransport accepted(TTransport delegate, String channel) throws TTransportException {
        TWhisperLinkTransport transport = new TWhisperLinkTransport(delegate, null, null, false, null, null, null,
                null, false);
        try {
            TProtocol in = new TBinaryProtocol(delegate);
            readMap(in, transport.headers);
        } catch (TException e) {
            delegate.close();
            throw new WPTException(699, e);
        }
        transport.headers.putIfAbsent(CHANNEL, channel);
        return transport;
    }

    private static void readMap(TProtocol in, Map<String, String> map) throws TException {
        int count = in.readI32();
        for (int i = 0; i < count; i++) {
            map.put(in.readString(), in.readString());
        }
    }

    private static void writeMap(TProtocol out, Map<String, String> map) throws TException {
        out.writeI32(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    /**
     * Client side: opens the delegate, sends the headers and reads the response; a code other
     * than 200 fails, and getResponseCode then gives it.
     */
    public void open() throws TTransportException {
        if (!delegate.isOpen()) {
            delegate.open();
        }
        if (!clientSide || responseDone) {
            return;
        }
        try {
            TProtocol protocol = new TBinaryProtocol(delegate);
            writeMap(protocol, headers);
            delegate.flush();
            responseCode = protocol.readI32();
            readMap(protocol, responseHeaders);
            responseDone = true;
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }
        if (responseCode != OK) {
            throw new TTransportException("Connection refused with response code " + responseCode);
        }
    }

    /**
     * Server side: sends the response unless it was sent already.
     */
    public synchronized void checkAndWrite() throws TTransportException {
        if (clientSide || responseDone) {
            return;
        }
        responseDone = true;
        try {
            TProtocol protocol = new TBinaryProtocol(delegate);
            protocol.writeI32(responseCode == -1 ? OK : responseCode);
            writeMap(protocol, responseHeaders);
            delegate.flush();
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }
    }

    public void write(byte[] buf, int off, int len) throws TTransportException {
        checkAndWrite();
        delegate.write(buf, off, len);
    }

    /**
     * A server side that never answered sends its response code, 500 when none was set, before
     * closing.
     */
    public void close() {
        try {
            if (!clientSide && responseCode == -1) {
                responseCode = 500;
            }
            checkAndWrite();
        } catch (TTransportException e) {
            // The peer is gone; there is nobody left to answer.
        }
        delegate.close();
    }

    public synchronized TProtocol getClientProtocol() {
        if (clientProtocol == null) {
            clientProtocol = new TBinaryProtocol(this);
        }
        return clientProtocol;
    }

    /**
     * Maps a response code to the WPTException a client reports.
     */
    public static WPTException getWPTExceptionByErrorCode(int code) {
        switch (code) {
            case 404:
                return new WPTException(1, "Service not found (404)");
            case 401:
                return new WPTException(1011, "Authentication failed (401)");
            case 501:
                return new WPTException(1012, "Protocol not supported (501)");
            case 503:
                return new WPTException(1002, "Service unavailable (503)");
            case 505:
                return new WPTException(1001, "Unknown to the remote device (505)");
            case 506:
            case 507:
                return new WPTException(1013, "Direct application connection refused (" + code + ")");
            default:
                return new WPTException(-1, "Connection failed with response code " + code);
        }
    }

    /**
     * The response code, or -1 when none was received.
     */
    public int getResponseCode() throws TTransportException {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * A response header, or null.
     */
    public String getResponse(String key) {
        return responseHeaders.get(key);
    }

    /**
     * Forwarding side: sends the headers the incoming connection brought.
     */
    public void writeConnectionHeaders(TWhisperLinkTransport incoming) {
        headers.putAll(incoming.headers);
    }

    /**
     * Server side: answers with the response headers the service sent.
     */
    public void writeResponseHeaders(TWhisperLinkTransport service) {
        responseHeaders.putAll(service.responseHeaders);
    }

    public String getServiceId() {
        return headers.get(SID);
    }

    public String getUUID() {
        return headers.get(UUID_HEADER);
    }

    public String getConnectionIdentifier() {
        return headers.get(CONNECTION_ID);
    }

    public String getChannel() {
        return headers.get(CHANNEL);
    }

    /**
     * The application id of the calling app, as its headers give it.
     */
    public String getPeerAppId() {
        return headers.get(APP_ID);
    }

    public String getServicesHash() {
        return headers.get(SERVICES_HASH);
    }

    /**
     * The calling device as its headers describe it, or null.
     */
    public Device getDeviceFromHeader() throws TException {
        String encoded = headers.get(DEVICE);
        if (encoded == null) {
            return null;
        }
        Device device = new Device();
        new TDeserializer().deserialize(device, Base64.getDecoder().decode(encoded));
        return device;
    }

    private static String encode(Device device) {
        try {
            return Base64.getEncoder().encodeToString(new TSerializer().serialize(device));
        } catch (TException e) {
            throw new IllegalArgumentException("Cannot encode device", e);
        }
    }

    public void setDirectAppConnectionRequest(boolean requested) {
        headers.put(DIRECT_APP_CONNECTION, String.valueOf(requested));
    }

    public boolean isDirectAppConnectionRequested() {
        return Boolean.parseBoolean(headers.get(DIRECT_APP_CONNECTION));
    }

    public void setDirectAppConnectionInfoResponse(String connectionInfo) {
        responseHeaders.put(DIRECT_APP_CONNECTION_INFO, connectionInfo);
    }

    /**
     * The connection string the server gave for a direct application connection, or null.
     */
    public String getDirectAppConnectionInfo() {
        return responseHeaders.get(DIRECT_APP_CONNECTION_INFO);
    }

    /**
     * Data channels are not offered on this platform's channels.
     */
    public boolean hasAssociatedTransport() {
        return false;
    }

    public TTransport getAssociatedTransport() {
        return null;
    }

    public TProtocol getAssociatedTransportProtocol() {
        return null;
    }

    public String toString() {
        return "TWhisperLinkTransport(" + headers.get(SID) + ", " + headers.get(CONNECTION_ID) + ")";
    }
}
