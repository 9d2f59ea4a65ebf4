package com.lanlevex;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.beltatia.w350.utils.Logger;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Merges a downloaded recording: the PCM (16-bit mono, 8000 Hz) becomes AAC in videoPath + ".aac"
 * (ADTS), then the H.264 stream (Annex B) at videoPath and that AAC become videoPath + ".mp4".
 * The callers delete the raw file, the PCM and the AAC afterwards.
 */
public class MainMP4ParSer {

	private static final int SAMPLE_RATE = 8000;
	private static final long TIMEOUT_US = 10000;

	public static void MainMP4ParSer(String videoPath, String audioPath, int ch) throws Exception {
		String aacPath = videoPath + ".aac";
		File mp4 = new File(videoPath + ".mp4");
		Logger.d("MainMP4ParSer# " + videoPath + " ch " + ch);
		Track video = null;
		Track audio = null;
		try {
			EncodeAAC(audioPath, aacPath);
			video = new H264TrackImpl(new FileDataSourceImpl(videoPath));
			audio = new AACTrackImpl(new FileDataSourceImpl(aacPath));
			Movie movie = new Movie();
			movie.addTrack(video);
			movie.addTrack(audio);
			// the library's default chunking leaves a clip of one second with one key frame without chunks
			DefaultMp4Builder builder = new DefaultMp4Builder();
			builder.setFragmenter(new DefaultFragmenterImpl(2));
			FileOutputStream out = new FileOutputStream(mp4);
			try {
				builder.build(movie).writeContainer(out.getChannel());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// 실패하면 만들다 만 mp4 를 지운다
			Logger.e("MainMP4ParSer# " + e);
			mp4.delete();
			throw e;
		} finally {
			if (video != null)
				video.close();
			if (audio != null)
				audio.close();
		}
	}

	// PCM -> AAC LC, 프레임마다 7바이트 ADTS 헤더를 붙여 저장
	private static void EncodeAAC(String pcmPath, String aacPath) throws Exception {
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
		MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		InputStream in = null;
		OutputStream out = null;
		try {
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			in = new FileInputStream(pcmPath);
			out = new BufferedOutputStream(new FileOutputStream(aacPath));
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			byte[] buff = new byte[4096];
			long samples = 0;
			boolean inputDone = false;
			while (true) {
				if (!inputDone) {
					int index = codec.dequeueInputBuffer(TIMEOUT_US);
					if (index >= 0) {
						ByteBuffer input = codec.getInputBuffer(index);
						input.clear();
						int size = in.read(buff, 0, Math.min(buff.length, input.remaining()));
						long time = samples * 1000000L / SAMPLE_RATE;
						if (size <= 0) {
							codec.queueInputBuffer(index, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							input.put(buff, 0, size);
							codec.queueInputBuffer(index, 0, size, time, 0);
							samples += size / 2;
						}
					}
				}
				int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (index >= 0) {
					// 코덱 설정 버퍼(AudioSpecificConfig)는 ADTS 헤더가 대신한다
					if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						ByteBuffer output = codec.getOutputBuffer(index);
						byte[] frame = new byte[info.size + 7];
						AdtsHeader(frame);
						output.position(info.offset);
						output.get(frame, 7, info.size);
						out.write(frame);
					}
					codec.releaseOutputBuffer(index, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						break;
				}
			}
			codec.stop();
		} finally {
			codec.release();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	// MPEG-4, no CRC, AAC LC, 8000 Hz (index 11), mono; frame length includes the header
	private static void AdtsHeader(byte[] frame) {
		int length = frame.length;
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xF1;
		frame[2] = (byte) ((1 << 6) | (11 << 2));
		frame[3] = (byte) ((1 << 6) | (length >> 11));
		frame[4] = (byte) (length >> 3);
		frame[5] = (byte) (((length & 7) << 5) | 0x1F);
		frame[6] = (byte) 0xFC;
	}
}
