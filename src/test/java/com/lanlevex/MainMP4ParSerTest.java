package com.lanlevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** MainMP4ParSer's rule on bad input: both download lists rely on it throwing and leaving no output. */
public class MainMP4ParSerTest extends HostTestBase {
	@Test
	public void aMissingVideoFileThrowsAndLeavesNoMp4() throws Exception {
		File folder = Files.createTempDirectory("BELTATIA").toFile();
		File video = new File(folder, "20240105_083000_NA");
		File pcm = new File(video.getPath() + ".pcm");
		Files.copy(new File(sd, "NORMAL/20240105_083000_NA.avi.pcm").toPath(), pcm.toPath());
		try {
			MainMP4ParSer.MainMP4ParSer(video.getPath(), pcm.getPath(), 0);
			fail("no exception");
		} catch (Exception expected) {
			assertFalse(new File(video.getPath() + ".mp4").exists());
		}
	}
}
