/*
 * Feeds hand-written server responses to ClientManager.processResponse and checks the model it
 * builds: the task in MGDataCollection, its form and controls, its dataview and field values, and
 * the session-wide data kept by ClientManager. setUp resets the collection singleton and registers
 * a fresh MGData at index 0 before each test, and processResponse is called with that index. The
 * tests then check the client's own output: buildXML writes only what changed since the previous
 * build, and a later response naming a known taskid changes that task instead of adding another.
 * Malformed or inconsistent responses must throw with a message naming the reason.
 */
package com.torrazo.richclient.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.http.LocalHttpServer;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.GuiEnums.ControlType;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A server response read as ClientManager.processResponse reads it: the model it fills
 */
@RunWith(RobolectricTestRunner.class)
public class MGDataTest {
	/**
	 * One task with an alpha field, a date field with picture DD/MM/YYYY and a numeric field with
	 * picture 5.2; a form of seven controls, among them a table, a column under it and a cell
	 * under the column; and two records, of which the dataview names record 2 current. Record
	 * values are keyed f plus the field id, dates given as YYYYMMDD.
	 */
	static final String RESPONSE = "<xml id=\"MGDATA\">"
			+ "<task taskid=\"1\" ctl_idx=\"0\" mainprg=\"Y\" name=\"Main\">"
			+ "<fld id=\"0\" var_name=\"Name\" dataType=\"A\" size=\"10\"/>"
			+ "<fld id=\"1\" var_name=\"Born\" dataType=\"D\" size=\"8\" picture=\"DD/MM/YYYY\"/>"
			+ "<fld id=\"2\" var_name=\"Pay\" dataType=\"N\" size=\"7\" picture=\"5.2\"/>"
			+ "<form name=\"People\"><prop id=\"1\" val=\"People &amp; pay\"/>"
			+ "<control id=\"1\" type=\"label\" name=\"lbl\"><prop id=\"1\" val=\"Name\"/></control>"
			+ "<control id=\"2\" type=\"text\" name=\"edtName\" fld=\"0\"/>"
			+ "<control id=\"3\" type=\"text\" name=\"edtBorn\" fld=\"1\"><prop id=\"8\" val=\"Y\"/></control>"
			+ "<control id=\"4\" type=\"combo\" name=\"cmb\" fld=\"0\"><prop id=\"14\" val=\"a\\,b,c\"/></control>"
			+ "<control id=\"5\" type=\"table\" name=\"tbl\"/>"
			+ "<control id=\"6\" type=\"column\" name=\"colPay\" parent=\"5\"><prop id=\"1\" val=\"Pay\"/></control>"
			+ "<control id=\"7\" type=\"text\" name=\"cellPay\" parent=\"6\" fld=\"2\"/>"
			+ "</form>"
			+ "<dataview curr=\"2\"><rec id=\"1\" f0=\"Ann\" f1=\"19900102\" f2=\"10\"/><rec id=\"2\" f0=\"Bob\" f1=\"20001231\" f2=\"3.5\"/></dataview>"
			+ "</task><commands></commands></xml>";

	/**
	 * The MGData registered at index 0 for the current test.
	 */
	MGData mgd;

	@Before
	public void setUp() {
		// Without the reset, tasks from earlier tests would still answer lookups such as
		// GetTaskByID.
		MGDataCollection.resetInstance();
		mgd = new MGData(0, null, false);
		MGDataCollection.getInstance().addMGData(mgd, 0, true);
	}

	static void respond(String xml) throws Exception {
		// Index 0 matches the MGData registered in setUp; the other arguments are null.
		ClientManager.getInstance().processResponse(xml, 0, null, null);
	}

	@Test
	public void responseFillsTaskFormControlsAndRecords() throws Exception {
		respond(RESPONSE);
		// The task with mainprg Y and ctl_idx 0 is found as the main program of index 0, and it is
		// the same object as mgd's first task and task id 1.
		Task task = MGDataCollection.getInstance().GetMainProgByCtlIdx(0);
		assertSame(task, mgd.getFirstTask());
		assertSame(task, MGDataCollection.getInstance().GetTaskByID("1"));
		MgForm form = task.getForm();
		// The &amp; in the prop value arrives unescaped.
		assertEquals("People & pay", form.getText());
		// All seven count, including the column and the cell nested under the table.
		assertEquals(7, form.getCtrlCount());
		MgControl born = (MgControl) form.getCtrl("edtBorn");
		assertEquals(ControlType.CTRL_TYPE_TEXT, born.getType());
		// The data type comes from the bound field 1, whose dataType D gives DATE.
		assertEquals(StorageAttribute.DATE, born.getDataType());
		// Prop 14 holds the items separated by commas, a backslash keeping a comma inside an item:
		// a\,b,c gives a,b and c.
		assertArrayEquals(new String[] { "a,b", "c" }, form.getCtrl("cmb").getItems());
		// The column under the table reports layer 1, and the cell under the column counts as a
		// table child.
		assertEquals(1, form.getCtrl("colPay").getLayer());
		assertTrue(form.getCtrl("cellPay").isTableChild());

		// the current record is the one the dataview names; its values are what the controls show
		DataView dv = task.DataView();
		assertEquals(2, dv.getSize());
		assertEquals(2, dv.getCurrRec().getId());
		// Record 2's f1 of 20001231 shows through the DD/MM/YYYY picture as 31/12/2000.
		assertEquals("31/12/2000", born.getDisplayValue(dv.getCurrRec()));
		// The record at index 0 (id 1) has f2 of 10; picture 5.2 shows it with two decimals,
		// 10.00.
		assertEquals("10.00", ((MgControl) form.getCtrl("cellPay")).getDisplayValue(dv.getRecByIdx(0)));
		// The field table holds the current record's values.
		assertEquals("Bob", dv.getFieldsTab().getFieldAt(0).getValue(false));

		// the user's input goes into the field of the current record and back to the server
		assertTrue(born.setValueFromGui("01/02/2003", 0));
		assertEquals("20030201", dv.getFieldsTab().getFieldAt(1).getValue(false));
		try {
			// Month 13 is refused with an exception mentioning date, and the stored 20030201
			// stays, as the request below shows.
			born.setValueFromGui("31/13/2003", 0);
			fail("invalid date taken");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("date"));
		}
		StringBuilder request = new StringBuilder();
		MGDataCollection.getInstance().buildXML(request, true);
		// The first build after the change sends the current record with curr Y and all its
		// fields, inside the dataview with its current record id.
		assertEquals("<task taskid=\"1\"><dataview curr=\"2\"><rec id=\"2\" curr=\"Y\" f0=\"Bob\" f1=\"20030201\" f2=\"3.5\"/></dataview></task><commands></commands>",
				request.toString());
		request.setLength(0);
		MGDataCollection.getInstance().buildXML(request, true);
		// Nothing changed since the last build, so only the empty commands element is written.
		assertEquals("<commands></commands>", request.toString());
		// Moving to row 0 makes record 1 current; the next build reports only the new curr, with
		// no record, and the field table now holds Ann's values.
		assertTrue(form.setCurrRow(0));
		request.setLength(0);
		MGDataCollection.getInstance().buildXML(request, true);
		assertEquals("<task taskid=\"1\"><dataview curr=\"1\"></dataview></task><commands></commands>", request.toString());
		assertEquals("Ann", dv.getFieldsTab().getFieldAt(0).getValue(false));

		// an update of the known task changes it in place
		respond("<xml id=\"MGDATA\"><task taskid=\"1\"><form><control id=\"3\"><prop id=\"8\" val=\"N\"/></control></form>"
				+ "<dataview><rec id=\"9\" f0=\"Cy\"/></dataview></task></xml>");
		assertEquals(1, mgd.getTasksCount());
		// With prop 8 now N, input into edtBorn is no longer taken.
		assertFalse(born.setValueFromGui("01/02/2003", 0));
		assertEquals(1, dv.getSize());
		// Record 9 gives no f1, so field 1 of the current record is null.
		assertTrue(dv.getCurrRec().isNull(1));
		assertEquals("Cy", dv.getFieldsTab().getFieldAt(0).getValue(false));
	}

	@Test
	public void sessionElementsFillRightsIndexesParamsAndEnvironment() throws Exception {
		// An array, so the anonymous class can count calls to destroyAndRebuild.
		final int[] rebuilds = { 0 };
		Manager.MenuManager(new Manager.IMenuManager() {
			public void destroyAndRebuild() {
				rebuilds[0]++;
			}
		});
		ClientManager cm = ClientManager.getInstance();
		// userRights lists pairs separated by semicolons, each two numbers joined by a comma;
		// dbhRealIdxs lists groups of four numbers; globalparams holds key=value pairs split on
		// semicolons, a backslash escaping one.
		respond("<xml id=\"MGDATA\"><userRightsHashCode val=\"77\"/><userRights val=\"1,3;2,7\"/>"
				+ "<dbhRealIdxs val=\"0,4,0,12;1,2,1,5\"/><globalparams val=\"lang=en;path=a\\;b\"/>"
				+ "<environment decimal=\",\" thousands=\".\" idletime=\"30\"/>"
				+ "<constMessages><msg id=\"RT_STR_NON_MODIFIABLE\" val=\"Read only\"/></constMessages></xml>");
		assertEquals("77", cm.getRightsHashKey());
		assertEquals(1, rebuilds[0]);
		// The pair 2,7 is listed; 1,7 is not, since 1 comes only with 3.
		assertTrue(cm.getUserRights().getRight(2, 7));
		assertFalse(cm.getUserRights().getRight(1, 7));
		// The group 0,4,0,12 gives 12 for the pair 0,4; the pair 0,5 is in no group, so nothing is
		// found.
		assertEquals(12, cm.getDataSourceId(0, 4).getIsn());
		assertNull(cm.getDataSourceId(0, 5));
		// The raw string keeps its escape, while the table unescapes it: path maps to a;b.
		assertEquals("lang=en;path=a\\;b", cm.getGlobalParams());
		assertEquals("a;b", cm.getGlobalParamsTable().get("path"));
		assertEquals(',', cm.getEnvironment().GetDecimal());
		assertEquals(30, cm.getEnvironment().getIdleTime(0));
		assertEquals("Read only", cm.getMessageString("RT_STR_NON_MODIFIABLE"));

		// The same hash code 77 again does not rebuild the menus, so the count stays at 1.
		respond("<xml id=\"MGDATA\"><userRightsHashCode val=\"77\"/><environment decimal=\".\" thousands=\",\"/></xml>");
		assertEquals(1, rebuilds[0]);
	}

	@Test
	public void taskURLIsReplacedByTheTaskItsCacheURLHolds() throws Exception {
		// A server of its own, so only this test serves a cached task file; the finally block
		// stops it even when an assertion fails.
		LocalHttpServer server = new LocalHttpServer(0);
		try {
			Map<String, String> files = new HashMap<String, String>();
			server.serveCachedFiles("/MGrqispi.dll", files);
			LocalHttpServer.setUpClient("appname=TaskUrlTest", "requester=MGrqispi.dll");
			// The file's task name and field name are the placeholder [: ; the refList entries
			// replace them in order, giving the task name Orders and field 0 the var_name Qty.
			files.put("prg/Sub.xml", "<task taskid=\"7\" name=\"[:\"><fld id=\"0\" var_name=\"[:\" dataType=\"A\" size=\"5\"/></task>");
			respond("<xml id=\"MGDATA\"><taskURL val=\"" + server.url("/MGrqispi.dll?CACHE=prg/Sub.xml|100")
					+ "\" refList=\";Orders;Qty\"></taskURL><globalparams val=\"after=1\"/></xml>");
			Task task = MGDataCollection.getInstance().GetTaskByID("7");
			assertEquals("Orders", task.getName());
			assertEquals("Qty", task.DataView().getFieldsTab().getField(0).getVarName());
			// The globalparams after taskURL are still read, so processing went on past the
			// fetched task.
			assertEquals("1", ClientManager.getInstance().getGlobalParamsTable().get("after"));

			try {
				// None.xml is not in files, so the fetch fails and processResponse throws; mgd
				// still holds only the task read from Sub.xml.
				respond("<xml id=\"MGDATA\"><taskURL val=\"" + server.url("/MGrqispi.dll?CACHE=prg/None.xml|100")
						+ "\" refList=\";\"></taskURL></xml>");
				fail("a task the server doesn't have was opened");
			} catch (Exception e) {
				assertEquals(1, mgd.getTasksCount());
			}
		} finally {
			LocalHttpServer.tearDownClient();
			server.stop();
		}
	}

	@Test
	public void badResponsesAreRejected() throws Exception {
		// Each response breaks one rule; reason holds, at the same index, text the exception
		// message must contain.
		String[] bad = { "<xml id=\"MGDATA\"><task taskid=\"1\" <fld/></task></xml>",
				"<xml id=\"MGDATA\"><task taskid=\"2\" parent=\"nope\"/></xml>",
				"<xml id=\"MGDATA\"><task taskid=\"3\"><form><control id=\"1\" type=\"dial\"/></form></task></xml>",
				"<xml id=\"MGDATA\"><task taskid=\"4\"><form><control id=\"1\" type=\"text\" parent=\"9\"/></form></task></xml>",
				"<xml id=\"MGDATA\"><task taskid=\"5\"><dataview><rec f0=\"x\"/></dataview></task></xml>",
				"<xml id=\"MGDATA\"><task name=\"x\"/></xml>" };
		String[] reason = { "malformed", "unknown parent task nope", "unknown control type dial", "unknown parent control 9",
				"rec without id", "task without taskid" };
		for (int i = 0; i < bad.length; i++)
			try {
				respond(bad[i]);
				fail("accepted " + bad[i]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(reason[i]));
			}
		// All six go to the same MGData: the unknown parent left no task behind, and index 0 still
		// has its MGData.
		assertNull(MGDataCollection.getInstance().GetTaskByID("nope"));
		assertNotNull(MGDataCollection.getInstance().getMGData(0));
	}
}
