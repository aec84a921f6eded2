package com.bytedance.gameprotect;

import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import g.main.NativeHelper;

/**
 * GameProtect 与服务端通讯的数据传输管道
 */
@Keep
public abstract class GPPacketChannel {
    public static final int MAX_PACKET_SIZE = 2596;

    private static GPPacketChannel sInstance = null;

    /**
     * 获取 GPPacketChannel 实例
     * @return GPPacketChannel 实例
     */
    public static synchronized GPPacketChannel open() {
        // Created lazily with MAX_PACKET_SIZE. Being synchronized, concurrent first calls still
        // share a single instance.
        if (sInstance == null) {
            sInstance = new GameChannel(GPPacketChannel.MAX_PACKET_SIZE);
        }
        return sInstance;
    }

    /**
     * 读取服务端下发的数据包
     * @return 收到的数据包
     */
    @NonNull
    public abstract byte[] readPacket();

    /**
     * 向服务端发送数据包
     * @param payload 要发送的数据包
     * @return 状态码
     */
    public abstract int writePacket(@NonNull byte[] payload);

    /**
     * Text 格式读入数据包，同 readPacket
     * @return Text 格式的数据包
     */
    @NonNull
    public byte[] readPacketText() {
        byte[] payload = this.readPacket();
        // An empty packet is returned without encoding.
        if (payload.length == 0) {
            return payload;
        }
        // URL-safe alphabet with no line breaks, so the text fits on one line. Example: 3 bytes
        // become 4 characters.
        return Base64.encode(payload, Base64.URL_SAFE |
                Base64.NO_WRAP);
    }

    /**
     * Text 格式写入数据包，同 writePacket
     * @param payload Text 格式的数据包
     * @return 状态码，空数据包返回 -1
     */
    public int writePacketText(@NonNull byte[] payload) {
        // @NonNull is not enforced at runtime, so null is rejected explicitly.
        if (payload == null) {
            throw new NullPointerException();
        }
        if (payload.length == 0) {
            return -1;
        }
        // Decodes with the same URL-safe flag used by readPacketText. Malformed text makes
        // Base64.decode throw IllegalArgumentException.
        return writePacket(Base64.decode(payload, Base64.URL_SAFE));
    }

    /**
     * 通知 Native 层进行 Echo Request 测试
     * @param timeout Echo Request 的超时时间
     */
    public void testEchoRequest(int timeout) {
        NativeHelper.testEchoRequest(timeout);
    }
}
