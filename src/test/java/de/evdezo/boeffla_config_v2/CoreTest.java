/*
 * Checks the core helpers without the UI: DB_Helper profile rows survive copy, rename, JSON export
 * and re-import; SysFS_Helper reads and writes files through the root shell and joins command
 * output; its parsers split kernel text; and the donation and expiry checks answer as the other
 * tests expect. Each test builds its own helpers and shares no state with the others.
 */
package de.evdezo.boeffla_config_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules the core classes rest on: profiles in the database, the root shell, the parsers,
// the donation key and the expiry date.
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	@Test
	public void profilesAreCopiedRenamedDeletedAndExportedToJson() throws Exception
	{
		DB_Helper db = new DB_Helper(RuntimeEnvironment.getApplication());
		db.write_kernel_setting("Default", "SYSFS_GOVERNOR", "ondemand");

		db.createCopyProfile("Night's", "quiet", "Default");
		// The copy carries Default's governor row under the new name.
		assertEquals("ondemand", DeviceTest.setting(db, "Night's", "SYSFS_GOVERNOR"));
		assertEquals("quiet", db.get_profile_description("Night's"));

		db.change_profile_name("Night's", "Sleep");
		// Renaming moves the rows, so the old name has none left and the new name holds them all.
		assertEquals(0, (int) db.get_profile_settingcount("Night's"));
		assertEquals(2, (int) db.get_profile_settingcount("Sleep"));

		JSONObject json = db.readProfileToJSON("Sleep");
		assertEquals("SingleProfile", json.getJSONObject("header").getString("type"));
		db.delete_profile("Sleep");
		assertEquals(0, (int) db.get_profile_settingcount("Sleep"));

		// The re-import takes the name and description passed in rather than the ones in the
		// export, while the settings come from the JSON.
		assertTrue(db.createProfileFromJSON("Back", "loaded", json));
		assertEquals("ondemand", DeviceTest.setting(db, "Back", "SYSFS_GOVERNOR"));
		assertEquals("loaded", db.get_profile_description("Back"));

		// a file of another type is refused and leaves no profile behind
		json.getJSONObject("header").put("type", "AllProfiles");
		assertFalse(db.createProfileFromJSON("Other", "x", json));
		assertEquals(0, (int) db.get_profile_settingcount("Other"));
	}

	@Test
	public void rootShellReadsAndWritesFiles() throws Exception
	{
		assertTrue(Root_Main.isAccessGiven());

		File dir = Files.createTempDirectory("sysfs").toFile();
		String node = dir + "/node";
		SysFS_Helper sysfs = new SysFS_Helper();

		sysfs.setSysfs(node, "cfq 45");
		assertEquals("cfq 45", sysfs.getSysfs(node));
		// A missing file and a directory both read as an empty string instead of throwing.
		assertEquals("", sysfs.getSysfs(dir + "/missing"));
		assertEquals("", sysfs.getSysfs(dir.getPath()));

		// the output lines are joined with the given separator; output without a final newline counts
		assertEquals("a b", sysfs.execCommand("echo a; echo b", " "));
		assertEquals("a\nb", sysfs.execCommandNoLog("echo a; printf b", "\n"));
	}

	@Test
	public void parsersSplitKernelOutput()
	{
		SysFS_Helper sysfs = new SysFS_Helper();

		// retrieve_numeric skips the tokens that are not numbers and returns the first one that
		// is, 45.
		assertEquals("45", sysfs.retrieve_numeric("cfq 45 x"));
		// Each token keeps its digits and a leading minus: 1600mhz gives 1600, mV is dropped and
		// -25 keeps its sign.
		assertArrayEquals(new String[] {"1600", "1400", "-25"}, sysfs.tokenize_numeric("1600mhz: 1400 mV -25"));
		// The split trims the spaces around each part and keeps the empty part after the final
		// semicolon.
		assertArrayEquals(new String[] {"a", "b", ""}, sysfs.tokenize_separator("a; b;"));
		// The brackets marking the active entry are stripped; find_between_brackets returns that
		// entry, or an empty string when no entry is marked.
		assertArrayEquals(new String[] {"noop", "cfq", "bfq"}, sysfs.tokenize_textnum("noop [cfq] bfq"));
		assertEquals("cfq", sysfs.find_between_brackets("noop [cfq] bfq"));
		assertEquals("", sysfs.find_between_brackets("noop cfq"));
	}

	@Test
	public void donationKeyAndExpiry()
	{
		assertFalse(Donation_Helper.CheckKey("someone@example.org", "000000000000"));
		assertFalse(Donation_Helper.CheckKey("someone@example.org", ""));
		// Expiry is expected to be reached, which is why the main screen test sees the expired
		// notice.
		assertTrue(Expiration_Helper.checkExpired());
	}
}
