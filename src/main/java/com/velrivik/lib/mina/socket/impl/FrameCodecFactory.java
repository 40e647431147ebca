/*
 * Supplies the MINA codec that TcpClient installs as its "frame" filter. Outgoing byte arrays pass
 * through unchanged, and incoming bytes are cut into frames by a cumulative decoder. One encoder
 * and one decoder instance serve every session of a factory; bytes not yet consumed are buffered
 * per session by CumulativeProtocolDecoder.
 */
package com.velrivik.lib.mina.socket.impl;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 数据包: 'hd'(2) | length(2, 大端, 整包长度) | 包头(至43字节) | 包体。
 * 解码时等到整包到齐才交出；半包留在缓冲区，粘包逐个交出。
 * 包头不是"hd"或长度小于43时，剩余数据原样交出（由接收方丢弃）。
 */
class FrameCodecFactory implements ProtocolCodecFactory {

    private static final int HEAD_LENGTH = 43;

    /**
     * The message is cast to byte[], so only byte arrays may be written to the session; anything
     * else throws ClassCastException.
     */
    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            out.write(IoBuffer.wrap((byte[]) message));
        }
    };

    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
            // Fewer than 4 bytes cannot hold the marker and the length; returning false keeps them
            // buffered until more data arrives.
            if (in.remaining() < 4) {
                return false;
            }
            int start = in.position();
            // Absolute get leaves the position unchanged, so an incomplete frame can be examined
            // again on the next read. e.g. 0x00 0x50 gives a frame length of 80.
            int length = ((in.get(start + 2) & 0xFF) << 8) | (in.get(start + 3) & 0xFF);
            if (in.get(start) != 'h' || in.get(start + 1) != 'd' || length < HEAD_LENGTH) {
                byte[] rest = new byte[in.remaining()];
                in.get(rest);
                out.write(rest);
                return true;
            }
            // The length counts the whole frame, including the 4 marker and length bytes, so a
            // length of 80 waits until 80 bytes are buffered.
            if (in.remaining() < length) {
                return false;
            }
            byte[] frame = new byte[length];
            in.get(frame);
            // Returning true after consuming bytes makes the base class call doDecode again while
            // data remains, so several frames in one read are delivered one by one.
            out.write(frame);
            return true;
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
