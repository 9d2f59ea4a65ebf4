package com.lanlevex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The recorder's wire protocol, shared by every screen through statics. MainFreeView opens the one
 * control connection; every screen writes through send/sendData and MainFreeView's receive thread
 * routes replies by targetActivity.
 * App to recorder frame: 02 | opcode (2 bytes, big-endian) | length (4 bytes, little-endian) | payload | 03 | XOR.
 */
public class MainProtocol {
	// 블랙박스 주소와 포트 (설정으로 바꿀 수 있다)
	public static String SERVERIP = "192.168.0.1";
	public static int serverPort = 9000;
	public static int FILEDOWNPORT = 9001;
	public static int AUDIOPORT = 9002;
	public static String FILEFOLDER = "/BELTATIA/EVENT/";

	public static Socket mSock;
	public static OutputStream m_out_stream;
	public static InputStream m_in_stream;
	public static byte[] readdata = new byte[8192];

	// 응답을 받을 화면 번호 (send 의 마지막 인자)
	public static int targetActivity;
	public static int VER_CHECK;
	public static int FHD_CHECK;
	public static boolean OnStopFlag = true;
	public static String WIFI_SSID;

	/** Sends one frame; returns the bytes written, or -1 when there is no stream or the write fails. */
	public static synchronized int send(int cmd, byte[] data, int target) {
		return write(cmd, littleInt(data == null ? 0 : data.length), data, target);
	}

	/** length is the 4-byte length field, data the payload. */
	public static synchronized int sendData(int cmd, byte[] length, byte[] data, int target) {
		return write(cmd, length, data, target);
	}

	private static int write(int cmd, byte[] length, byte[] data, int target) {
		targetActivity = target;
		int size = data == null ? 0 : data.length;
		byte[] frame = new byte[9 + size];
		frame[0] = 2;
		frame[1] = (byte) (cmd >> 8);
		frame[2] = (byte) cmd;
		System.arraycopy(length, 0, frame, 3, 4);
		if (data != null) System.arraycopy(data, 0, frame, 7, size);
		frame[7 + size] = 3;
		for (int i = 0; i < 8 + size; i++) frame[8 + size] ^= frame[i];
		try {
			OutputStream out = m_out_stream;
			if (out == null) return -1;
			out.write(frame, 0, frame.length);
			out.flush();
			return frame.length;
		} catch (IOException e) {
			return -1;
		}
	}

	static byte[] littleInt(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static class CNSSimpleIndex {
		public int index;

		public void setIndex(int index) { this.index = index; }

		public byte[] getBytes() { return littleInt(index); }
	}

	public static class CNSResult {
		private final byte[] data;

		public CNSResult(byte[] data) { this.data = data; }

		public int getResult() { return littleAt(data, 0); }
	}

	public static class CNSTime {
		private final int[] fields = new int[6];

		public void setYear(int year) { fields[0] = year; }
		public void setMonth(int month) { fields[1] = month; }
		public void setDay(int day) { fields[2] = day; }
		public void setHour(int hour) { fields[3] = hour; }
		public void setMinute(int minute) { fields[4] = minute; }
		public void setSecond(int second) { fields[5] = second; }

		public byte[] getBytes() {
			byte[] out = new byte[24];
			for (int i = 0; i < 6; i++) System.arraycopy(littleInt(fields[i]), 0, out, i * 4, 4);
			return out;
		}
	}

	public static class CNSResultFileStart {
		private final byte[] data;

		public CNSResultFileStart(byte[] data) { this.data = data; }

		public int getFileSize() { return littleAt(data, 0); }

		public int getDuration() { return littleAt(data, 4); }
	}

	// 짧은 응답은 없는 바이트를 0 으로 읽는다
	private static int littleAt(byte[] data, int offset) {
		int value = 0;
		for (int i = 3; i >= 0; i--) {
			int b = data != null && offset + i < data.length ? data[offset + i] & 0xFF : 0;
			value = (value << 8) | b;
		}
		return value;
	}
}
