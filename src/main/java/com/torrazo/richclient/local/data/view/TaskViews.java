/*
 * Builds, for one task, the local read-only view of its main data source, plus one field adaptor
 * and one compute strategy for each task field. It then serves sorting and cursor opening on that
 * view. The constructor does all the wiring. It binds each data source column to the task field of
 * the same name, collects the range and locate boundaries of those columns, and creates the view
 * and its ViewBoundaries. When no data source definition is found, applySort does nothing and
 * openCursors returns an error instead of a cursor.
 */
package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.Order;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.view.RecordCompute.ComputeFieldStrategy;
import com.torrazo.richclient.local.data.view.RecordCompute.RecordComputer;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;
import com.torrazo.richclient.local.data.view.boundaries.FieldBoundaries;
import com.torrazo.richclient.local.data.view.boundaries.ViewBoundaries;
import com.torrazo.richclient.local.data.view.fields.FieldAdaptor;
import com.torrazo.richclient.local.data.view.fields.IFieldView;
import com.torrazo.richclient.local.data.view.rangedatabuilder.ViewRangeDataBuilder;
import com.torrazo.richclient.tasks.Sort;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.management.data.FieldsTable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The local views of a task: its main view on the task's main data source (the task's fields are
 * bound to its columns by name), the fields, their boundaries and the record computer.
 */
public class TaskViews {
	private LocalDataviewManager dataviewManager;
	/**
	 * Stays null when the data source definition is not found; every method that uses it checks
	 * for that first.
	 */
	private RuntimeReadOnlyView viewMain;
	/**
	 * One FieldAdaptor per entry of the task's fields table, in the same order, so index i here is
	 * the field's record index.
	 */
	private ArrayList<IFieldView> fields = new ArrayList<IFieldView>();
	/**
	 * Null whenever viewMain is null, since both are created together at the end of the
	 * constructor.
	 */
	private ViewBoundaries viewBoundaries;
	private RecordComputer recordComputer = new RecordComputer();

	public TaskViews(LocalDataviewManager dataviewManager) {
		this.dataviewManager = dataviewManager;
		Task task = dataviewManager.getTask();
		FieldsTable fieldsTable = task.DataView().getFieldsTab();
		DataSourceDefinition definition = ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager()
				.getDataSourceDefinition(task.getCtlIdx(), task.getMainDbh());

		// Adaptors and compute strategies are made for every field even when the definition is
		// missing, so getFields and getRecordComputer always cover the whole fields table.
		for (int i = 0; i < fieldsTable.getSize(); i++) {
			FieldAdaptor fieldAdaptor = new FieldAdaptor();
			fieldAdaptor.setField((Field) fieldsTable.getField(i));
			fields.add(fieldAdaptor);

			ComputeFieldStrategy computeFieldStrategy = new ComputeFieldStrategy();
			computeFieldStrategy.setField(fieldAdaptor);
			// Only virtual fields with an init expression are recomputed on fetch; fields bound to
			// a column take their value from the record.
			computeFieldStrategy.setShouldComputeOnFetch(fieldAdaptor.getIsVirtual() && fieldAdaptor.getHasInitExpression());
			computeFieldStrategy.setDataviewSynchronizer(dataviewManager.getDataviewSynchronizer());
			recordComputer.add(computeFieldStrategy);
		}

		if (definition == null)
			return;
		// Maps each column j of the definition to the record index of its field; it starts at -1
		// and stays -1 when no field matches. Example: columns [ID, NAME] and fields [v (virtual),
		// name, id] give [2, 1].
		int[] recordIndexOfViewField = new int[definition.Fields.size()];
		ArrayList<FieldBoundaries> fieldsBoundaries = new ArrayList<FieldBoundaries>();
		for (int j = 0; j < recordIndexOfViewField.length; j++) {
			recordIndexOfViewField[j] = -1;
			for (int i = 0; i < fields.size(); i++) {
				Field field = ((FieldAdaptor) fields.get(i)).getField();
				// Virtual fields never bind to a column, and names compare case-insensitively.
				if (!field.IsVirtual() && field.getVarName().equalsIgnoreCase(definition.Fields.get(j).getName())) {
					recordIndexOfViewField[j] = i;
					// A boundary is kept only for a bound field with a range or a locate, and it
					// records the column index j, not the field index i.
					if (field.getRange() != null || field.Locate != null) {
						FieldBoundaries fieldBoundaries = new FieldBoundaries();
						fieldBoundaries.setIndexInView(j);
						fieldBoundaries.setRange(field.getRange());
						fieldBoundaries.setLocate(field.Locate);
						fieldBoundaries.setStorageAttribute(field.getType());
						fieldBoundaries.setDBField(definition.Fields.get(j));
						fieldsBoundaries.add(fieldBoundaries);
					}
					// Stops at the first matching field, so a later field with the same name is
					// left unbound.
					break;
				}
			}
		}
		viewMain = new RuntimeReadOnlyView(definition, dataviewManager.getLocalManager(), recordIndexOfViewField);
		viewBoundaries = new ViewBoundaries(viewMain, fieldsBoundaries);
	}

	/**
	 * The main view, or null when the task has no local main data source.
	 */
	public RuntimeReadOnlyView getViewMain() {
		return viewMain;
	}

	public ArrayList<IFieldView> getFields() {
		return fields;
	}

	public ViewBoundaries getViewBoundaries() {
		return viewBoundaries;
	}

	public RecordComputer getRecordComputer() {
		return recordComputer;
	}

	/**
	 * Orders the main view by the sorts' record fields; none keeps the data source's position key.
	 * The cursor is built again with the new order.
	 */
	public void applySort(List<Sort> runtimeSorts) {
		if (viewMain == null)
			return;
		DBKey sortKey = null;
		// A null or empty list leaves sortKey null; a list whose fields are all left out below
		// still yields a DBKey with no segments.
		if (runtimeSorts != null && runtimeSorts.size() > 0) {
			sortKey = new DBKey();
			for (Sort sort : runtimeSorts) {
				// Sorts name record indexes; a sort whose field has no column in the view gets a
				// negative index and is left out of the key.
				int indexInView = viewMain.getFieldIndexInViewByIndexInRecord(sort.getFldIdx());
				if (indexInView >= 0) {
					DBSegment segment = new DBSegment(viewMain.getDataSourceDefinition().Fields.get(indexInView));
					segment.setDirection(sort.getAscending() ? Order.ASC : Order.DESC);
					sortKey.Segments.add(segment);
				}
			}
		}
		viewMain.setSortKey(sortKey);
		// The current cursor still has the old order; releasing it makes the next openCursors
		// build one with the new key.
		viewMain.releaseCursor();
	}

	/**
	 * Opens the main cursor within the task's ranges and user ranges, from the start position.
	 */
	public GatewayResult openCursors(boolean reverse, DbPos startPosition) {
		// Without a view there is nothing to open, so the caller gets a NO_DEF result instead of
		// an exception.
		if (viewMain == null)
			return new GatewayResult(GatewayErrorCode.NO_DEF, "The task has no local data source");
		// Only range boundaries are passed here; locates are not applied when the main cursor
		// opens.
		return viewMain.openCursor(reverse, startPosition, new ViewRangeDataBuilder(viewBoundaries, dataviewManager).build(EnumSet.of(BoudariesFlags.RANGE)));
	}

	public void closeMainCursor() {
		if (viewMain != null)
			viewMain.closeCursor();
	}
}
