/*
 * Checks what survives pause, restart, damaged save files and older saves, reading savedata files
 * directly with Resources at four-byte offsets (counter i sits at i*4). readyYard builds a saved
 * yard with known values. Later steps edit the files through fileEdits so the edits run between
 * activities inside GameDriver.restart.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jp.co.cymevan.engine.core.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pause and resume, an interrupted save, and saves of older layouts. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/**
	 * A fresh driver for every test; toYard starts it.
	 */
	GameDriver d = new GameDriver();

	@After
	public void stop() {
		nekoserver.NekoServer.stop();
	}

	void readyYard() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			// These values come back only through the save, because prepare restarts the activity.
			g.slotIds[0] = 0;
			g.slotIds[1] = 4;
			g.counters[5] = 777;
		});
	}

	File file(String name) {
		return d.activity.getFileStreamPath(name);
	}

	/** Rewrites the silver count (counters[5]) of one save file. */
	void setSilver(String name, int silver) throws Exception {
		byte[] data = Files.readAllBytes(file(name).toPath());
		// Counter 5 sits at byte 20.
		Resources.putValue(silver, data, 5 * 4, 4);
		Files.write(file(name).toPath(), data);
	}

	@Test
	public void pauseSavesAndResumeRestartsAtTitle() throws Exception {
		readyYard();
		d.game().counters[5] = 800;
		int tick = d.game().tick;
		d.controller.pause();
		d.frames(20);
		assertEquals("the frame loop stops", tick, d.game().tick);
		// Pausing alone has already written 800 to the file.
		assertEquals(800, Resources.readInt(Files.readAllBytes(file("savedata_system").toPath()), 5 * 4, 4));
		d.controller.resume();
		d.frames(1);
		// Resuming goes to proc 2 first and then on to the yard with the saved values.
		assertEquals(2, d.game().curProc);
		assertTrue(d.until(3, 2, 400));
		assertEquals(800, d.game().counters[5]);
		assertEquals(4, d.game().slotIds[1]);
	}

	@Test
	public void interruptedSaveReadsBackupThenSystem() throws Exception {
		readyYard();
		d.fileEdits.add(() -> {
			setSilver("savedata_system", 111);
			setSilver("savedata_backup", 222);
			// A file-state first byte of 1 with the rest zero makes the load prefer the backup's
			// 222 over the system file's 111.
			Files.write(file("savedata_file_state").toPath(), new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		});
		d.restart();
		assertTrue(d.until(3, 2, 400));
		assertEquals(222, d.game().counters[5]);

		d.fileEdits.add(() -> {
			setSilver("savedata_system", 333);
			// With no backup present, the load falls back to the system file's 333.
			file("savedata_backup").delete();
			Files.write(file("savedata_file_state").toPath(), new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		});
		d.restart();
		assertTrue(d.until(3, 2, 400));
		assertEquals(333, d.game().counters[5]);
	}

	@Test
	public void olderSaveIsUpgradedStepByStep() throws Exception {
		d.toYard();
		d.prepare(g -> {
			g.setFlag(10);
			// Counter 0 set to 1 marks the save as an older layout; after the restart it reads 5
			// and the fields set below have been reset.
			g.counters[0] = 1;
			g.slotIds[12] = 5;
			g.catFlags[3][150] = 9;
			g.albumBits[140][0] = 7;
		});
		GameScreen g = d.game();
		assertEquals(5, g.counters[0]);
		assertEquals(-1, g.slotIds[12]);
		// step 1 set flags 30 and 31; the yard has turned them into advice 21, then 22
		assertFalse(g.isFlagSet(30) || g.isFlagSet(31));
		assertEquals(22, GameDriver.get(g, "advice"));
		assertEquals(0, g.catFlags[3][150]);
		assertEquals(0, g.albumBits[140][0]);
		assertEquals(-1, g.coverPhotos[140]);
		// A copy of exactly 30000 bytes is kept in savedata_backup_system.
		byte[] backup = Files.readAllBytes(file("savedata_backup_system").toPath());
		assertEquals(30000, backup.length);
		byte[] system = Files.readAllBytes(file("savedata_system").toPath());
		assertEquals(5, Resources.readInt(system, 0, 4));
	}
}
