/*
 * Loads execution properties into a fresh ClientManager through LoadExecutionProps in its argument
 * forms: an /ini= file path, the properties XML itself (also URL-encoded) and key=value pairs that
 * add to what the XML gives. The first test also stores the loaded properties back to XML and
 * loads them into a new manager to show they survive. It then checks that a missing file or text
 * that is not properties returns false. The second test writes the properties to the log at SERVER
 * level and reads the records back through Robolectric's ShadowLog.
 */
package com.torrazo.richclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Xml;

import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.startact;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.util.Logger;

/** execution properties from an /ini= file, an encoded XML argument and key=value arguments; the log dump hides the password. */
@RunWith(RobolectricTestRunner.class)
public class ExecutionPropertiesTest {
	/**
	 * Properties in entry key form; the password entry is what the log dump must hide.
	 */
	private static final String XML = "<properties><entry key=\"protocol\">http</entry><entry key=\"server\">127.0.0.1:1</entry>"
			+ "<entry key=\"requester\">MGrqispi.dll</entry><entry key=\"appname\">Demo</entry><entry key=\"prgname\">Main</entry>"
			+ "<entry key=\"password\">secret</entry></properties>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		GlobalClass.GetApp().SetMainAct(Robolectric.buildActivity(startact.class).get());
		ClientManager.resetInstance();
	}

	@Test
	public void propertiesComeFromAnIniFileAndArgumentsAndAreStoredBack() throws Exception {
		File ini = folder.newFile("execution.properties");
		FileOutputStream out = new FileOutputStream(ini);
		out.write(XML.getBytes("UTF-8"));
		out.close();
		ClientManager manager = ClientManager.getInstance();
		// The ini path and a key=value argument go in one call; InternalLogLevel comes only from
		// the second.
		assertTrue(manager.LoadExecutionProps(new String[] { "/ini=" + ini.getPath(), "InternalLogLevel=SERVER" }));
		assertEquals("127.0.0.1:1", manager.getServer());
		assertEquals("Main", manager.getPrgName());
		assertEquals("SERVER", manager.getInternalLogLevel());

		StringBuilder stored = new StringBuilder();
		manager.copyExecutionProps().storeToXML(stored);
		ClientManager.resetInstance();
		manager = ClientManager.getInstance();
		// The stored XML, URL-encoded as one argument, is accepted too, and InternalLogLevel, set
		// by argument before, was stored with the rest.
		assertTrue(manager.LoadExecutionProps(new String[] { HttpUtility.UrlEncode(stored.toString(), Xml.Encoding.UTF_8) }));
		assertEquals("Demo", manager.getAppName());
		assertEquals("SERVER", manager.getInternalLogLevel());

		// an unreadable file or argument loads nothing
		ClientManager.resetInstance();
		assertFalse(ClientManager.getInstance().LoadExecutionProps(new String[] { "/ini=" + new File(folder.getRoot(), "none").getPath() }));
		assertFalse(ClientManager.getInstance().LoadExecutionProps(new String[] { "<html>Not found</p>" }));
	}

	@Test
	public void propertiesDumpMasksThePassword() {
		ClientManager manager = ClientManager.getInstance();
		manager.LoadExecutionProps(new String[] { XML });
		Logger.getInstance().initialize(null, manager.parseLogLevel("SERVER"), null, false);
		ShadowLog.clear();
		manager.writeExecutionPropertiesToLog();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			log.append(item.msg).append('\n');
		// (?s) lets .* cross lines; the password line shows *** in place of its value.
		assertTrue(log.toString(), log.toString().matches("(?s).*password\\s+: \\*\\*\\*\n.*"));
		assertTrue(log.toString(), log.toString().matches("(?s).*server\\s+: 127\\.0\\.0\\.1:1\n.*"));
		assertFalse(log.toString(), log.toString().contains("secret"));
		// Logger is a shared singleton, so its level is put back to NONE for the tests that
		// follow.
		Logger.getInstance().setLogLevel(Logger.LogLevels.NONE);
	}
}
