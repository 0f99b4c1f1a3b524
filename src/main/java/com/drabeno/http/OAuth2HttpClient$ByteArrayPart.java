package com.drabeno.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.PartBase;

/**
 * A multipart part that sends a byte array as file content.
 * 
 */
class OAuth2HttpClient$ByteArrayPart extends PartBase {
    /** Byte array containing data of file to upload. */
    private byte[] data;

    /** File name */
    private String filename;

    /**
     * The reported length must match the bytes sendData writes, or the multipart body is framed
     * wrongly.
     */
    @Override
    protected long lengthOfData() {
        // Throws if data was never assigned.
        return data.length;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        out.write(data);
    }

    @Override
    protected void sendDispositionHeader(OutputStream out) throws IOException {
        super.sendDispositionHeader(out);

        StringBuilder buf = new StringBuilder();

        // For example, a filename of a.jpg yields the header suffix ; filename="a.jpg". Quotes
        // inside the name are not escaped.
        buf.append("; filename=\"").append(filename).append("\"");
        // getBytes uses the platform default charset, so non-ASCII names depend on the device.
        out.write(buf.toString().getBytes());
    }

    protected OAuth2HttpClient$ByteArrayPart() {
        super(null, null, null, null);
    }
}
