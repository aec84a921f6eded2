/*
 * Stand-in for the outside network stack's byte body: a MIME type and its bytes.
 */
package com.bytedance.retrofit2.mime;

import g.wrapper_net.ij;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class TypedByteArray implements ij {
    private final String mimeType;
    private final byte[] bytes;

    public TypedByteArray(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    public String mimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public InputStream in() {
        return new ByteArrayInputStream(bytes);
    }
}
