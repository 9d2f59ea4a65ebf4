/*
 * Checks MainProtocol's outgoing frame layout byte by byte against an in-memory stream, its
 * failure handling, and the byte decoders the receive side uses.
 */
package com.lanlevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltatia.w350.utils.Utils;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The frame rules every screen's requests rest on, and the byte helpers of the receive side. */
public class MainProtocolTest {
	private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

	@After
	public void noStream() {
		// The out stream is static, so a stream left set would catch frames sent by later tests.
		MainProtocol.m_out_stream = null;
	}

	private static MainProtocol.CNSSimpleIndex index(int value) {
		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
		index.setIndex(value);
		return index;
	}

	@Test
	public void sendDataWritesTheHandBuiltConnectFrame() {
		MainProtocol.m_out_stream = wire;
		MainProtocol.sendData(41022, index(4).getBytes(), index(1).getBytes(), 0);
		// Start 0x02, op 41022 big-endian as A0 3E, the caller's length field 4, the one-int
		// payload 1, end 0x03, then the XOR of all earlier bytes: 02^A0^3E^04^01^03 = 9A.
		assertArrayEquals(new byte[] { 0x02, (byte) 0xA0, 0x3E, 0x04, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x03, (byte) 0x9A },
				wire.toByteArray());
	}

	@Test
	public void sendWithoutPayloadWritesNineBytesAndStoresItsTarget() {
		MainProtocol.m_out_stream = wire;
		assertTrue(MainProtocol.send(41012, null, 2) >= 0);
		assertArrayEquals(new byte[] { 0x02, (byte) 0xA0, 0x34, 0, 0, 0, 0, 0x03, (byte) (0x02 ^ 0xA0 ^ 0x34 ^ 0x03) }, wire.toByteArray());
		assertEquals(2, MainProtocol.targetActivity);
	}

	@Test
	public void sendFailsWithoutThrowingWhenThereIsNoStreamOrItBreaks() {
		// With no stream set, send returns a negative value; a throwing stream also gives a
		// negative value instead of an exception.
		assertTrue(MainProtocol.send(40908, null, 0) < 0);
		MainProtocol.m_out_stream = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("closed");
			}
		};
		assertTrue(MainProtocol.send(40908, index(1).getBytes(), 0) < 0);
	}

	@Test
	public void receiveHeaderFieldsDecode() {
		// Two big-endian FF bytes read as unsigned 65535, while four little-endian FF bytes give
		// the signed int -1.
		assertEquals(65535, Utils.byteArrayToInt_Big(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		assertEquals(-1, Utils.byteArrayToInt_Little(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }));
		assertEquals(124, new MainProtocol.CNSResult(new byte[] { 124, 0, 0, 0 }).getResult());
	}
}
