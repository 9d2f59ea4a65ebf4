/*
 * Checks that CNSConfig.setBytes reads its settings from fixed offsets of a 256-byte config image.
 * It also checks that the firmware text at offset 100 sets the shared MainProtocol.VER_CHECK and
 * FHD_CHECK statics as a side effect.
 */
package com.beltatia.w350.setting;

import static org.junit.Assert.assertEquals;

import com.lanlevex.MainProtocol;
import com.lanlevex.ShadowLocalActivityManagerHost;
import com.lanlevex.ShadowTabActivityCallThrough;
import com.lanlevex.ShadowTabHostCallThrough;
import com.lanlevex.ShadowTabSpecCallThrough;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** The config image decides the settings layout: its firmware string sets the model and resolution. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHostCallThrough.class, ShadowTabSpecCallThrough.class,
		ShadowTabActivityCallThrough.class, ShadowLocalActivityManagerHost.class })
public class CNSConfigTest {
	private static CNSConfig parse(String firmware) {
		// Every other byte stays zero. Each marker value is different, so each assertion shows a
		// field came from its own offset.
		byte[] image = new byte[256];
		image[8] = 3;          // normal impact
		image[16] = 1;         // mute
		image[60] = 4;         // partition
		image[152] = 5;        // ADAS
		image[188] = 2;        // timelapse (F100)
		image[228] = 1;        // speed unit
		image[232] = 7;        // LDWS (F100)
		byte[] name = firmware.getBytes(StandardCharsets.US_ASCII);
		// The ASCII firmware text goes in from offset 100 with no terminator, relying on the zero
		// bytes after it.
		System.arraycopy(name, 0, image, 100, name.length);
		CNSConfig config = new CNSConfig();
		config.setBytes(image);
		return config;
	}

	@Test
	public void f100FirmwareSetsModelAndFullHd() {
		// VER_CHECK is a static shared across tests, so it is cleared first to show that the parse
		// is what sets it.
		MainProtocol.VER_CHECK = 0;
		CNSConfig config = parse("F100_FH_V1.0.0");
		assertEquals(13, MainProtocol.VER_CHECK);
		assertEquals(2, MainProtocol.FHD_CHECK);
		assertEquals(3, config.nNormalImpactSensitivity);
		assertEquals(1, config.nMute);
		assertEquals(4, config.nPartition);
		assertEquals(5, config.uAdas);
		assertEquals(1, config.uConvertGPSSpeed);
		// read on the first parse, while VER_CHECK still held another model
		assertEquals(2, config.uTimelapse);
		assertEquals(7, config.uLDWS);
	}

	@Test
	public void r750wFirmwareSetsItsModelAndResolution() {
		// Only the statics are checked, since the model and resolution come from the firmware
		// prefix alone.
		parse("R750W_FF_V1.0.0");
		assertEquals(5, MainProtocol.VER_CHECK);
		assertEquals(1, MainProtocol.FHD_CHECK);
	}
}
