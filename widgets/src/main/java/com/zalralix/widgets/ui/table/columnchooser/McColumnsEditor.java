/*
 * Lets the user choose which table columns are visible and in what order. The left tree lists the
 * hidden columns and the right tree the visible ones; add and remove buttons sit between them, up
 * and down buttons sit beside the right tree, and a link below reverts to the defaults. Both trees
 * read their rows from columnsEditorModel on demand. Each action (button, Enter, double-click,
 * drag and drop, link) writes to that model by column id, and the trees are then refreshed either
 * directly or through changed(). The editor records one current selection together with the tree
 * it came from: selection listeners, drag starts and refreshes update that pair, and button
 * enabling, moves and drops all read it.
 */
package com.zalralix.widgets.ui.table.columnchooser;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MiGroupWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnsEditorModel;
import com.zalralix.widgets.ui.McGroupWidget;
import com.zalralix.widgets.ui.McTextWidget;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Registered as a listener of columnsEditorModel in its constructor, so model changes flagged
 * COLUMNS_EDITOR_CHANGED refresh both trees and the button states.
 */
public class McColumnsEditor extends FieldEditor implements MiListener {

	private static final int NUMBER_OF_CONTROLS = 4; // the fourth one is for the reset link

	/**
	 * Preferred group width and height in pixels, given as GridData hints; the groups fill and
	 * grab space, so the layout can still make them larger.
	 */
	private static final int WIDTH_HINT = 185;
	private static final int HEIGHT_HINT = 300;
	/**
	 * Reused as the available group's left indent, as the vertical indent of groups and trees, and
	 * as the up/down box's right margin.
	 */
	private static final int HORIZONTAL_INDENT = 10;

	private TreeViewer sourceViewer;
	private TreeViewer destinationViewer;
	/**
	 * Width in dialog units for push buttons with a one-character label; longer labels get 61
	 * units in createPushButton.
	 */
	private static final int BTN_WIDTH = 21;

	private Composite addRemoveButtonBox;
	private Composite upDownButtonBox;
	private Button addButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;

	/**
	 * Filter field of the visible-columns group; updateEnabledStates keeps up and down disabled
	 * while it holds any text.
	 */
	private McTextWidget destFilterText;

	/**
	 * Orders columns by their position in viewerModel.getColumns(), so a list sorted with it
	 * follows the tree's current order from top to bottom.
	 */
	private static class McColumnListIndexComparator implements Comparator<MiTableWidgetColumnModel> {
		private final MiColumnsEditorViewerModel viewerModel;

		public McColumnListIndexComparator(final MiColumnsEditorViewerModel viewerModel) {
			this.viewerModel = viewerModel;
		}

		@Override
		public int compare(final MiTableWidgetColumnModel o1, final MiTableWidgetColumnModel o2) {
			// Example: in the list A, B, C, comparing C with A gives indices 2 and 0, so it
			// returns 1 and A sorts first.
			final int o1Index = viewerModel.getColumns().indexOfTS(o1);
			final int o2Index = viewerModel.getColumns().indexOfTS(o2);
			if(o1Index < o2Index) {
				return -1;
			}
			else if(o1Index == o2Index) {
				return 0;
			}

			else {
				return 1;
			}
		}
	}

	/**
	 * Uses the same lookup as the ascending comparator with the results flipped, so the
	 * bottom-most column sorts first; moveDown relies on this order.
	 */
	private static class McColumnListIndexReverseComparator implements Comparator<MiTableWidgetColumnModel> {
		private final MiColumnsEditorViewerModel viewerModel;

		public McColumnListIndexReverseComparator(final MiColumnsEditorViewerModel viewerModel) {
			this.viewerModel = viewerModel;
		}

		@Override
		public int compare(final MiTableWidgetColumnModel o1, final MiTableWidgetColumnModel o2) {
			// Example: in A, B, C, comparing C with A gives 2 and 0 and returns -1, so C sorts
			// before A.
			final int o1Index = viewerModel.getColumns().indexOfTS(o1);
			final int o2Index = viewerModel.getColumns().indexOfTS(o2);
			if(o1Index < o2Index) {
				return 1;
			}
			else if(o1Index == o2Index) {
				return 0;
			}

			else {
				return -1;
			}
		}
	}

	// --- FIELDS --- //
	private MiOpt<IStructuredSelection> selectionPtr = McOpt.none();
	/**
	 * Together with selectionPtr, this records the latest selection and the tree it came from.
	 * Actions check that both are defined, then compare this tree by identity with sourceViewer or
	 * destinationViewer to decide what the selection means.
	 */
	private MiOpt<TreeViewer> selectionSourcePtr = McOpt.none();

	/**
	 * A single local selection transfer is shared by every drag source and drop target, so either
	 * tree accepts drags from the other; the dragged columns themselves are read from the two
	 * fields above.
	 */
	private static final Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };
	private final MiTableWidgetColumnsEditorModel columnsEditorModel;

	/**
	 * columnsEditorModel is assigned before createControl because the tree inputs built during
	 * layout read it; createControl drives doFillIntoGrid, which builds every control.
	 */
	protected McColumnsEditor(final Composite parent, final String name, final String labelText, final MiTableWidgetColumnsEditorModel columnsEditorModel) {
		super();
		this.columnsEditorModel = columnsEditorModel;
		this.columnsEditorModel.addListener(this);
		init(name, labelText);
		createControl(parent);
	}

	/**
	 * Nothing passes through a preference store: every action writes to columnsEditorModel
	 * directly, so load, load-default and store have no work to do.
	 */
	@Override
	protected void doLoad() {
		// do nothing
	}

	@Override
	protected void doLoadDefault() {}

	@Override
	protected void doStore() {}

	/**
	 * Besides what the superclass enables, switches both trees and all four buttons; it needs
	 * doFillIntoGrid to have run, since it dereferences each of them.
	 */
	@Override
	public void setEnabled(final boolean enabled, final Composite parent) {
		super.setEnabled(enabled, parent);
		destinationViewer.getTree().setEnabled(enabled);
		sourceViewer.getTree().setEnabled(enabled);
		addButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	public void setFocus() {
		if((destinationViewer != null) && (destinationViewer.getTree() != null)) {
			destinationViewer.getTree().setFocus();
		}
	}

	/**
	 * Makes the label span the whole row and the visible-columns tree span one column fewer.
	 */
	@Override
	protected void adjustForNumColumns(final int numColumns) {
		final Control control = getLabelControl();
		((GridData) control.getLayoutData()).horizontalSpan = numColumns;
		((GridData) destinationViewer.getTree().getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(final Composite parent, final int numColumns) {
		// The groups, button boxes and link each copy parent.getBackground(), so this white
		// carries through to all of them.
		parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// The creation order fixes the grid cells from left to right: available group, add/remove
		// box, visible group, up/down box; the link then wraps to the next row.
		setupSourceViewer(parent);
		setupAddRemoveButtons(parent);
		setupDestinationViewer(parent);
		setupUpDownButtons(parent);

		setupRevertToDefaultLink(parent);

		// No selection is recorded yet, so this disables all four buttons.
		updateEnabledStates();
	}

	private void setupSourceViewer(final Composite parent) {
		sourceViewer = createViewerGroup(parent, McUITexts.availableColumnsTitle().asString(), HORIZONTAL_INDENT, false);
		sourceViewer.setLabelProvider(new McColumnLabelProvider(false));
		// The list is rebuilt from the model's hidden ids on each getColumns call, so a plain
		// refresh shows the current hidden list.
		sourceViewer.setInput(new MiColumnsEditorViewerModel() {
			@Override
			public MiList<MiTableWidgetColumnModel> getColumns() {
				final MiList<MiIdentifier> hiddenColumnsIds = columnsEditorModel.getHiddenColumns();
				final MiList<MiTableWidgetColumnModel> hiddenColumns = getColumnsFromIds(hiddenColumnsIds);
				return hiddenColumns;
			}
		});
		sourceViewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing the other tree keeps a single selection at a time, so the recorded pair
				// names the tree the user just clicked.
				destinationViewer.setSelection(null);
				selectionSourcePtr = McOpt.opt(sourceViewer);
				final IStructuredSelection selection = (IStructuredSelection) sourceViewer.getSelection();
				selectionPtr = McOpt.opt(selection);
				updateEnabledStates();
			}
		});
		sourceViewer.getTree().addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(final MouseEvent e) {
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				// Adds through add(), which does nothing unless the add button is enabled and the
				// selection came from this tree.
				add();
			}
		});
		sourceViewer.getTree().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					// Either Enter key adds, under the same checks as a double-click.
					add();
				}

			}

			@Override
			public void keyPressed(final KeyEvent e) {}
		});

		createDragSource(sourceViewer, new McColumnsEditorDragListener(sourceViewer));
		createDropTarget(sourceViewer, new McColumnsEditorDropListener() {
			@Override
			public void dragEnter(final DropTargetEvent event) {
				// Refuses the drop when the recorded selection contains a mandatory column, so
				// required columns cannot be dragged out of the visible list.
				if(selectionContainsRequiredColumn()) {
					event.detail = DND.DROP_NONE;
				}
			}

			@Override
			public void dragOver(final DropTargetEvent event) {
				// Select feedback highlights the row under the cursor, and scroll feedback scrolls
				// the tree near its edges.
				event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragOver(event);
			}

			@Override
			public void drop(final DropTargetEvent event) {
				// Acts only on drags that started in the visible tree; a drag within this tree
				// changes nothing.
				if((McColumnsEditor.this.selectionPtr.isDefined()) && (selectionSourcePtr.isDefined())) {
					final IStructuredSelection selection = McColumnsEditor.this.selectionPtr.get();
					final TreeViewer selectionSource = selectionSourcePtr.get();
					final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());

					if(selectionSource == destinationViewer) {
						// Clears the visible tree's selection before hiding, so the only non-empty
						// selection refreshTreeViewers can record afterwards is the one set in
						// this tree.
						destinationViewer.setSelection(StructuredSelection.EMPTY, true);
						for(final MiTableWidgetColumnModel column : selectedColumns) {
							final MiIdentifier columnId = column.getId();
							columnsEditorModel.hideColumn(columnId);
						}

						sourceViewer.setSelection(selection, true);
						sourceViewer.getTree().setFocus();

						// The refresh also re-runs updateEnabledStates for the new selection.
						refreshTreeViewers();
					}
				}
			}
		});
	}

	private void setupAddRemoveButtons(final Composite parent) {
		// add, remove buttons
		addRemoveButtonBox = getAddRemoveButtonBoxControl(parent);
		final GridData addRemoveButtonBoxLayoutData = new GridData();
		addRemoveButtonBoxLayoutData.verticalAlignment = GridData.CENTER;
		addRemoveButtonBox.setLayoutData(addRemoveButtonBoxLayoutData);
	}

	private void setupDestinationViewer(final Composite parent) {
		destinationViewer = createViewerGroup(parent, McUITexts.visibleColumnsTitle().asString(), 0, true);

		destinationViewer.setLabelProvider(new McColumnLabelProvider(true));
		// The list is rebuilt on each call from the model's visible ids, in the model's visible
		// order.
		destinationViewer.setInput(new MiColumnsEditorViewerModel() {
			@Override
			public MiList<MiTableWidgetColumnModel> getColumns() {
				final MiList<MiIdentifier> visibleColumnsIds = columnsEditorModel.getVisibleColumns();
				final MiList<MiTableWidgetColumnModel> visibleColumns = getColumnsFromIds(visibleColumnsIds);
				return visibleColumns;
			}
		});

		destinationViewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				sourceViewer.setSelection(null);
				selectionSourcePtr = McOpt.opt(destinationViewer);
				final IStructuredSelection selection = (IStructuredSelection) destinationViewer.getSelection();
				selectionPtr = McOpt.opt(selection);
				updateEnabledStates();
			}
		});

		destinationViewer.getTree().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					// Removes through remove(), which checks the remove button's state, so
					// mandatory columns cannot be removed by keyboard or double-click either.
					remove();
				}

			}

			@Override
			public void keyPressed(final KeyEvent e) {}
		});
		destinationViewer.getTree().addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(final MouseEvent e) {
			}

			@Override
			public void mouseDown(final MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				remove();
			}
		});

		createDragSource(destinationViewer, new McColumnsEditorDragListener(destinationViewer));
		createDropTarget(destinationViewer, new McColumnsEditorDropListener() {
			@Override
			public void dragOver(final DropTargetEvent event) {
				event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragOver(event);
			}

			@Override
			public void drop(final DropTargetEvent event) {
				if((selectionPtr.isDefined()) && (selectionSourcePtr.isDefined())) {
					final IStructuredSelection selection = selectionPtr.get();
					final TreeViewer selectionSource = selectionSourcePtr.get();
					// Supplies the visible order, which is used both for sorting and for reading
					// each column's current index.
					final MiColumnsEditorViewerModel destinationViewerModel = (MiColumnsEditorViewerModel) destinationViewer.getInput();
					final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());

					// The row under the cursor gives its index in the full visible list; a drop
					// below the rows gives an end position (see getDropIndex).
					final int dropIndex = getDropIndex(event, destinationViewer);
					// Reorders within the visible list. Columns are moved top to bottom, and
					// getColumns rebuilds the list from the model on every call, so the index
					// read below is the column's position before its move. Each later column goes
					// right after the one moved before it: one slot further when it comes from below
					// that slot, into the same slot when it comes from above.
					if(selectionSource == destinationViewer) {
						McColumnsEditor.sortByIndex(selectedColumns, destinationViewerModel);

						// Example: visible A, B, C, D, E, with C and E dragged onto B, gives
						// dropIndex 1. C comes first and goes to 1. E then reads an oldIndex of 4,
						// which is above 1, so i becomes 2 and E goes to 2.
						int i = dropIndex;
						for(final MiTableWidgetColumnModel column : selectedColumns) {
							final MiIdentifier columnId = column.getId();
							final int oldIndex = destinationViewerModel.getColumns().indexOfTS(column);
							// The first column never shifts i, so it lands exactly on dropIndex
							// even when it comes from below.
							if(oldIndex > i && column != selectedColumns.get(0)) {
								i++;
							}
							columnsEditorModel.moveColumn(columnId, i);
						}
					}

					else {
						// The drag came from the hidden tree; clearing that tree's selection stops
						// the refresh below from recording it as current.
						sourceViewer.setSelection(StructuredSelection.EMPTY, true);

						McColumnsEditor.sortByIndex(selectedColumns, destinationViewerModel);
						int i = dropIndex;
						for(final MiTableWidgetColumnModel column : selectedColumns) {
							final MiIdentifier columnId = column.getId();
							columnsEditorModel.showColumn(columnId);
							// Each shown column takes the next slot: dropping X and Y at index 2
							// shows both, then moves X to 2 and Y to 3, keeping them adjacent in
							// sorted order.
							columnsEditorModel.moveColumn(columnId, i++);
						}
					}

					// Focusing first lets refreshTreeViewer see this tree as focused and give
					// focus back to it after the refresh.
					destinationViewer.getTree().setFocus();
					destinationViewer.setSelection(selection, true);

					refreshTreeViewers();
				}
			}
		});

	}

	private void setupUpDownButtons(final Composite parent) {
		// up, down buttons
		upDownButtonBox = getUpDownButtonBoxControl(parent);
		final GridData upDownButtonBoxLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		upDownButtonBoxLayoutData.verticalAlignment = GridData.CENTER;
		upDownButtonBox.setLayoutData(upDownButtonBoxLayoutData);
	}

	private void setupRevertToDefaultLink(final Composite parent) {
		final Link link = new Link(parent, SWT.NONE);
		link.setBackground(parent.getBackground());
		final GridData linkLayoutData = new GridData(SWT.END, SWT.TOP, false, false);
		// getNumberOfControls() is 4, so the link spans three cells and sits at their right end.
		linkLayoutData.horizontalSpan = getNumberOfControls() - 1;
		linkLayoutData.horizontalIndent = 20;
		link.setLayoutData(linkLayoutData);
		// Wrapping the label in an anchor tag is what makes the Link show it as a clickable link
		// that raises the selection event below.
		link.setText("<a>" + McUITexts.revertToDefaultsLinkLabel().asString() + "</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// There is no refresh here; the trees update only when the model reports the
				// change through changed().
				columnsEditorModel.revertToDefaultColumns();
			}
		});
	}

	private Button createPushButton(final Composite parent, final String label) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(parent.getFont());

		final GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Labels longer than one character get 61 dialog units and one-character labels get
		// BTN_WIDTH; for example, a two-letter label gets 61 and a one-letter label gets 21.
		final int buttonWidth = label.length() > 1 ? 61 : BTN_WIDTH;
		final int widthHint = convertHorizontalDLUsToPixels(button, buttonWidth);
		// Takes the larger of the dialog-unit width and the button's preferred width, so a label
		// wider than the hint is not clipped.
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.setBackground(parent.getBackground());
		return button;
	}

	private static void createDragSource(final TreeViewer treeViewer, final DragSourceListener dragListener) {
		// Move is the only operation offered, matching the drop targets, so a drag between the
		// trees can only move columns.
		final DragSource dragSource = new DragSource(treeViewer.getTree(), DND.DROP_MOVE);
		dragSource.setTransfer(types);
		dragSource.addDragListener(dragListener);
		// Detaches the listener when the drag source is disposed together with its tree.
		dragSource.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				dragSource.removeDragListener(dragListener);
			}
		});
	}

	private static void createDropTarget(final TreeViewer viewer, final DropTargetListener dropListener) {
		final DropTarget dropTarget = new DropTarget(viewer.getTree(), DND.DROP_MOVE);
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(dropListener);
		dropTarget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				dropTarget.removeDropListener(dropListener);
			}
		});

	}

	private static ViewerFilter getFilter(final McTextWidget textWidget) {
		return new ViewerFilter() {
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
				// Case-insensitive substring match of the trimmed filter text against the trimmed
				// column title. Empty text matches every column, and "ame" keeps both "Name" and
				// "Surname".
				final String elementText = ((MiTableWidgetColumnModel) element).getColumnTitle().asString().toLowerCase().trim();
				if(elementText.indexOf(textWidget.getText().toLowerCase().trim()) != -1) {
					return true;
				}
				return false;
			}
		};
	}

	private TreeViewer createViewerGroup(final Composite parent, final String title, final int horizontalIndent, final boolean isDest) {
		// The group takes the parent's current background colour, so it blends with the white set
		// in doFillIntoGrid.
		final RGB bgColor = parent.getBackground().getRGB();
		final McWidgetStyle.McBuilder groupStyleBuilder = McWidgetStyle.McBuilder.newInstance()
			.backgroundColor(McColor.rgb(bgColor.red, bgColor.green, bgColor.blue));
		// The title and style are fixed, and the listener methods do nothing, so the group never
		// receives change notices from this model.
		final MiGroupWidgetModel groupModel = new MiGroupWidgetModel() {

			@Override
			public MiText getTitle() {
				return McText.text(title);
			}

			@Override
			public MiWidgetStyle getWidgetStyle() {
				return groupStyleBuilder.build();
			}

			@Override
			public void addListener(final MiListener listener) {}

			@Override
			public void removeListener(final MiListener listener) {}

			@Override
			public void widgetDisposed() {
			}

		};

		final McGroupWidget group = new McGroupWidget(parent, groupModel);

		// Set the gridData
		final GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupLayoutData.widthHint = WIDTH_HINT;
		groupLayoutData.heightHint = HEIGHT_HINT;
		// The horizontal indent is HORIZONTAL_INDENT for the available group and 0 for the visible
		// one; both get the same vertical indent.
		groupLayoutData.horizontalIndent = horizontalIndent;
		groupLayoutData.verticalIndent = HORIZONTAL_INDENT;
		group.setLayoutData(groupLayoutData);

		// Set the grid layout
		group.setLayout(new GridLayout(1, false));

		// Add the Field
		final McTextWidget filterText = McTextWidget.createTextField(group, new McColumnsEditorFieldModel(McUITexts.columnChooserFindLabel().asString()));

		// Marks every traversal, such as Tab, as allowed, so focus can leave the filter field.
		filterText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// This is to capture the TAB key
				e.doit = true;
			}
		});
		filterText.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Arrow Down moves focus from the filter field into its own group's tree,
				// selecting the first row if there is one.
				if(e.keyCode == SWT.ARROW_DOWN) {
					if(isDest) {
						if((destinationViewer != null) && (!destinationViewer.getControl().isDisposed())) {
							final Tree filterTree = destinationViewer.getTree();
							if(filterTree.getItemCount() > 0) {
								filterTree.setSelection(filterTree.getItem(0));
							}
							destinationViewer.getControl().setFocus();
						}
					}

					else {
						if((sourceViewer != null) && (!sourceViewer.getControl().isDisposed())) {
							final Tree filterTree = sourceViewer.getTree();
							if(filterTree.getItemCount() > 0) {
								filterTree.setSelection(filterTree.getItem(0));
							}
							sourceViewer.getControl().setFocus();
						}
					}
				}

			}

			@Override
			public void keyPressed(final KeyEvent e) {}
		});
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filterText.setLayoutData(data);

		final TreeViewer viewer = createTreeViewer(group);

		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Re-filters on each edit; the filter reads filterText at match time. Selected
				// rows the filter no longer shows are then dropped from the selection before the
				// buttons are recomputed, because up and down also depend on the visible filter's
				// text.
				viewer.addFilter(McColumnsEditor.getFilter(filterText));
				updateSelectionAfterFilterUpdate();
				updateEnabledStates();
			}
		});

		// Only the visible group's field is kept, for the up/down check in updateEnabledStates.
		if(isDest) {
			destFilterText = filterText;
		}

		return viewer;

	}

	private TreeViewer createTreeViewer(final Composite parent) {
		// MULTI lets several columns be moved at once; FULL_SELECTION highlights whole rows.
		final TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		treeViewer.setContentProvider(new McColumnContentProvider());

		final Tree tree = treeViewer.getTree();
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);

		final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.horizontalSpan = 2;
		tableData.verticalIndent = HORIZONTAL_INDENT;
		tree.setLayoutData(tableData);

		treeViewer.getTree().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				treeViewer.getTree().removeAll();
			}
		});
		return treeViewer;
	}

	@Override
	public final int getNumberOfControls() {
		return McColumnsEditor.NUMBER_OF_CONTROLS;
	}

	private Composite getAddRemoveButtonBoxControl(final Composite parent) {
		// The box is created once and reused; on reuse, checkParent asserts that it still belongs
		// to the given parent.
		if(addRemoveButtonBox == null) {
			createAddRemoveButtonBoxControl(parent);
		}
		else {
			checkParent(addRemoveButtonBox, parent);
		}
		return addRemoveButtonBox;
	}

	private void createAddRemoveButtonBoxControl(final Composite parent) {
		addRemoveButtonBox = new Composite(parent, SWT.NULL);
		addRemoveButtonBox.setBackground(parent.getBackground());
		final GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		addRemoveButtonBox.setLayout(layout);
		addButton = createPushButton(addRemoveButtonBox, McUITexts.columnChooserAddBtnLabel().asString());
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				add();
			}
		});

		removeButton = createPushButton(addRemoveButtonBox, McUITexts.columnChooserRemoveBtnLabel().asString());
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				remove();
			}
		});

		// Nulls the fields on disposal, so a later getAddRemoveButtonBoxControl builds a new box
		// and updateEnabledStates skips the disposed buttons.
		addRemoveButtonBox.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				addButton = null;
				removeButton = null;
				addRemoveButtonBox = null;
			}
		});
	}

	private Composite getUpDownButtonBoxControl(final Composite parent) {
		if(upDownButtonBox == null) {
			createUpDownButtonBoxControl(parent);
		}
		else {
			checkParent(upDownButtonBox, parent);
		}

		return upDownButtonBox;
	}

	private void createUpDownButtonBoxControl(final Composite parent) {
		upDownButtonBox = new Composite(parent, SWT.NULL);
		upDownButtonBox.setBackground(parent.getBackground());
		final GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginRight = HORIZONTAL_INDENT;
		upDownButtonBox.setLayout(layout);
		upButton = createPushButton(upDownButtonBox, McUITexts.columnChooserUpBtnLabel().asString());
		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				moveUp();
			}
		});

		downButton = createPushButton(upDownButtonBox, McUITexts.columnChooserDownBtnLabel().asString());
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				moveDown();
			}
		});

		// Same disposal handling as the add/remove box.
		upDownButtonBox.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				upButton = null;
				downButton = null;
				upDownButtonBox = null;
			}
		});

	}

	/**
	 * Derives all four button states from the recorded selection. With nothing recorded, all stay
	 * disabled; a selection from the hidden tree can enable only add; a selection from the visible
	 * tree can enable remove, up and down.
	 */
	private void updateEnabledStates() {
		boolean isUpButtonEnabled = false;
		boolean isDownButtonEnabled = false;
		boolean isAddButtonEnabled = false;
		boolean isRemoveButtonEnabled = false;

		if(selectionPtr.isDefined() && (selectionSourcePtr.isDefined())) {
			final TreeViewer selectionSource = selectionSourcePtr.get();
			final IStructuredSelection selection = selectionPtr.get();
			final MiList<MiTableWidgetColumnModel> selectionList = McTypeSafe.convertList(selection.toList());
			if(selectionSource == destinationViewer) {
				boolean isFirstSelected = false;
				boolean isLastSelected = false;
				final MiList<MiIdentifier> visibleColumns = columnsEditorModel.getVisibleColumns();
				final int lastIndex = visibleColumns.size() - 1;
				for(final MiTableWidgetColumnModel column : selectionList) {
					// Example: visible A, B, C with A and C selected marks both first and last, so
					// up and down are disabled, while remove stays available unless one of them is
					// mandatory.
					final int indexOfColumn = visibleColumns.indexOfTS(column.getId());
					if(indexOfColumn == 0) {
						isFirstSelected = true;
					}
					if(indexOfColumn == lastIndex) {
						isLastSelected = true;
					}
				}
				isAddButtonEnabled = false;
				isRemoveButtonEnabled = !selection.isEmpty() && !selectionContainsRequiredColumn();

				// Moves work on the full visible order, so up and down are offered only while the
				// visible filter field is empty.
				isUpButtonEnabled = !selection.isEmpty() && !isFirstSelected && (destFilterText.getText().isEmpty());
				isDownButtonEnabled = !selection.isEmpty() && !isLastSelected && (destFilterText.getText().isEmpty());
			}

			else if(selectionSource == sourceViewer) {
				// A non-empty selection in the hidden tree enables add and nothing else.
				isAddButtonEnabled = !selection.isEmpty();
				isRemoveButtonEnabled = false;
				isUpButtonEnabled = false;
				isDownButtonEnabled = false;
			}
		}

		// The null checks cover buttons whose box has been disposed.
		if(removeButton != null) {
			removeButton.setEnabled(isRemoveButtonEnabled);
		}
		if(addButton != null) {
			addButton.setEnabled(isAddButtonEnabled);
		}
		if(upButton != null) {
			upButton.setEnabled(isUpButtonEnabled);
		}
		if(downButton != null) {
			downButton.setEnabled(isDownButtonEnabled);
		}
	}

	/**
	 * Returns true when any recorded column is mandatory, whichever tree the selection came from;
	 * the result disables remove and refuses drops into the hidden tree.
	 */
	private boolean selectionContainsRequiredColumn() {
		if(selectionPtr.isDefined() && (selectionSourcePtr.isDefined())) {
			final IStructuredSelection selection = this.selectionPtr.get();
			final MiList<MiTableWidgetColumnModel> selectionList = McTypeSafe.convertList(selection.toList());
			for(final MiTableWidgetColumnModel column : selectionList) {
				if(column.isMandatoryColumn()) {
					return true;
				}
			}
		}
		return false;
	}

	private void updateSelectionAfterFilterUpdate() {
		{
			// After filtering, re-reads the recorded tree's selection, keeps only the rows still
			// shown as top-level items, and selects those again with reveal.
			if(selectionSourcePtr.isDefined()) {

				selectionPtr = McOpt.opt((IStructuredSelection) selectionSourcePtr.get().getSelection());
				final MiList<MiTableWidgetColumnModel> selectionList = McTypeSafe.convertList(selectionPtr.get().toList());

				final MiList<MiTableWidgetColumnModel> result = McTypeSafe.createArrayList();
				for(final MiTableWidgetColumnModel selectedItem : selectionList) {
					// Visibility is matched by title text, so two columns with the same title both
					// count as visible if either row is shown.
					if(isSelectedItemVisible(selectionSourcePtr.get(), selectedItem.getColumnTitle().asString())) {
						result.add(selectedItem);
					}
				}

				selectionSourcePtr.get().setSelection(new StructuredSelection(result), true);
			}
		}
	}

	private boolean isSelectedItemVisible(final TreeViewer treeViewer, final String selectedItem) {
		for(final TreeItem item : treeViewer.getTree().getItems()) {
			if(selectedItem.equals(item.getText())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Moves each selected visible column one slot up, and does nothing unless the selection came
	 * from the visible tree. There is no refresh here; the trees update through changed().
	 */
	private void moveUp() {
		if(selectionPtr.isDefined() && (selectionSourcePtr.isDefined())) {
			final TreeViewer selectionSource = selectionSourcePtr.get();
			if(selectionSource == destinationViewer) {
				final MiColumnsEditorViewerModel viewerModel = (MiColumnsEditorViewerModel) destinationViewer.getInput();
				final IStructuredSelection selection = selectionPtr.get();
				final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());
				McColumnsEditor.sortByIndex(selectedColumns, viewerModel);
				final MiTableWidgetColumnModel firstElement = (MiTableWidgetColumnModel) selection.getFirstElement();
				// Read once, so every newPosition below comes from the order before any move.
				final MiList<MiTableWidgetColumnModel> viewerModelColumns = viewerModel.getColumns();
				final int firstSelectedColumnIndex = viewerModelColumns.indexOfTS(firstElement);
				if(firstSelectedColumnIndex > 0) {
					for(final MiTableWidgetColumnModel column : selectedColumns) {
						final MiIdentifier columnId = column.getId();
						// Example: in A, B, C, D with B and D selected, B goes to 0 and D goes to
						// 2, top column first.
						final int newPosition = viewerModelColumns.indexOfTS(column) - 1;
						columnsEditorModel.moveColumn(columnId, newPosition);
					}

				}
			}
		}
	}

	/**
	 * Mirror of moveUp, working from the bottom-most selected column upward, with no refresh of
	 * its own.
	 */
	private void moveDown() {
		if(selectionPtr.isDefined() && (selectionSourcePtr.isDefined())) {
			final TreeViewer selectionSource = selectionSourcePtr.get();

			if(selectionSource == destinationViewer) {
				final MiColumnsEditorViewerModel viewerModel = (MiColumnsEditorViewerModel) destinationViewer.getInput();
				final IStructuredSelection selection = selectionPtr.get();

				final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());
				McColumnsEditor.sortByIndexReverse(selectedColumns, viewerModel);

				// After the reverse sort, the first element is the bottom-most selected column;
				// nothing moves if that column is already last.
				final MiTableWidgetColumnModel lastSelectedColumn = selectedColumns.get(0);
				final MiList<MiTableWidgetColumnModel> viewerModelColumns = viewerModel.getColumns();
				final int lastSelectedColumnIndex = viewerModelColumns.indexOfTS(lastSelectedColumn);
				if(lastSelectedColumnIndex + 1 < viewerModelColumns.size()) {
					for(final MiTableWidgetColumnModel column : selectedColumns) {
						final MiIdentifier columnId = column.getId();
						// Example: in A, B, C, D with A and C selected, C goes to 3 and then A
						// goes to 1.
						final int newPosition = viewerModelColumns.indexOfTS(column) + 1;
						columnsEditorModel.moveColumn(columnId, newPosition);
					}
				}
			}
		}
	}

	/**
	 * Shows the selected hidden columns, then selects them in the visible tree. The add button's
	 * state guards it, so double-click and Enter follow the same rules as the button.
	 */
	public void add() {
		if(addButton.isEnabled() && (selectionPtr.isDefined() && (selectionSourcePtr.isDefined()))) {
			final TreeViewer selectionSource = selectionSourcePtr.get();
			if(selectionSource == sourceViewer) {

				final MiColumnsEditorViewerModel viewerModel = (MiColumnsEditorViewerModel) sourceViewer.getInput();
				final IStructuredSelection selection = selectionPtr.get();
				final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());
				// Sorted by hidden-list order, so the columns are shown one by one in the order
				// they appeared in the available tree.
				McColumnsEditor.sortByIndex(selectedColumns, viewerModel);

				// Clears the hidden tree's selection and records that empty selection, so the old
				// hidden selection is no longer the recorded one.
				sourceViewer.setSelection(StructuredSelection.EMPTY, true);
				selectionPtr = McOpt.opt((IStructuredSelection) selectionSourcePtr.get().getSelection());

				for(final MiTableWidgetColumnModel column : selectedColumns) {
					final MiIdentifier columnId = column.getId();
					columnsEditorModel.showColumn(columnId);
				}

				destinationViewer.setSelection(selection, true);
				destinationViewer.getTree().setFocus();

				refreshTreeViewers();

			}
		}
	}

	public void remove() {
		// Mirror of add(): hides the selected visible columns and selects them in the hidden tree.
		// The remove-button guard keeps mandatory columns in the visible list.
		if(removeButton.isEnabled() && selectionPtr.isDefined() && (selectionSourcePtr.isDefined())) {
			final TreeViewer selectionSource = selectionSourcePtr.get();
			if(selectionSource == destinationViewer) {
				final MiColumnsEditorViewerModel viewerModel = (MiColumnsEditorViewerModel) destinationViewer.getInput();
				final IStructuredSelection selection = selectionPtr.get();
				final MiList<MiTableWidgetColumnModel> selectedColumns = McTypeSafe.convertList(selection.toList());
				McColumnsEditor.sortByIndex(selectedColumns, viewerModel);

				destinationViewer.setSelection(StructuredSelection.EMPTY, true);
				selectionPtr = McOpt.opt((IStructuredSelection) selectionSourcePtr.get().getSelection());

				for(final MiTableWidgetColumnModel column : selectedColumns) {
					final MiIdentifier columnId = column.getId();
					columnsEditorModel.hideColumn(columnId);
				}

				sourceViewer.getTree().setFocus();
				sourceViewer.setSelection(selection, true);

				refreshTreeViewers();

			}
		}
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// Changes that do not carry COLUMNS_EDITOR_CHANGED are ignored.
		if(MiTableWidgetColumnsEditorModel.COLUMNS_EDITOR_CHANGED.isInMap(changes)) {
			refreshTreeViewers();
		}
	}

	private void refreshTreeViewers() {
		// Refreshes the hidden tree first and the visible tree last, so a non-empty visible
		// selection is the one that ends up recorded. Each tree is paired with the button that
		// moves columns into it, for the focus check.
		refreshTreeViewer(sourceViewer, removeButton);
		refreshTreeViewer(destinationViewer, addButton);
		updateEnabledStates();
	}

	private void refreshTreeViewer(final TreeViewer treeViewer, final Button associatedButton) {
		// remember a non-empty selection of this viewer as the current selection
		final IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		if(!selection.isEmpty()) {
			selectionPtr = McOpt.opt(selection);
			selectionSourcePtr = McOpt.opt(treeViewer);
		}

		final Tree tree = treeViewer.getTree();
		// The tree keeps focus across the refresh if it or its paired button had focus; forceFocus
		// puts focus back once the refresh is done.
		final boolean treeGetsFocus = tree.isFocusControl() || associatedButton.isFocusControl();

		treeViewer.refresh();

		if(treeGetsFocus) {
			tree.forceFocus();
		}
	}

	// ----------------------------------------------------------------------------------- SORT & MISC ---------------------------------------------------------------------------------------

	private MiList<MiTableWidgetColumnModel> getColumnsFromIds(final MiList<MiIdentifier> columnIds) {
		final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();

		// Resolves each id through the model's full column map; the result keeps the order of the
		// ids.
		final MiMap<MiIdentifier, MiTableWidgetColumnModel> map = columnsEditorModel.getGrossColumnMap();
		for(final MiIdentifier columnId : columnIds) {
			final MiTableWidgetColumnModel column = map.getTS(columnId);
			columns.add(column);
		}
		return columns;
	}

	private static void sortByIndex(final MiList<MiTableWidgetColumnModel> columns, final MiColumnsEditorViewerModel viewerModel) {
		final Comparator<MiTableWidgetColumnModel> comparator = new McColumnListIndexComparator(viewerModel);
		// Collections.sort is stable and sorts the given list in place.
		Collections.sort(columns, comparator);
	}

	private static void sortByIndexReverse(final MiList<MiTableWidgetColumnModel> columns, final MiColumnsEditorViewerModel viewerModel) {
		final Comparator<MiTableWidgetColumnModel> comparator = new McColumnListIndexReverseComparator(viewerModel);
		Collections.sort(columns, comparator);
	}

	private abstract class McColumnsEditorDropListener extends DropTargetAdapter {
		/**
		 * Resolves the drop point to a tree row, then to that row's index in the tree's full
		 * column list.
		 */
		protected final int getDropIndex(final DropTargetEvent event, final TreeViewer treeViewer) {
			final MiOpt<TreeItem> dropItemPtr = getDropTreeItem(event, treeViewer);
			final int dropIndex = getDropIndexFromDropItem(dropItemPtr, treeViewer);
			return dropIndex;
		}

		private MiOpt<TreeItem> getDropTreeItem(final DropTargetEvent event, final TreeViewer treeViewer) {
			final Tree tree = treeViewer.getTree();
			// DropTargetEvent coordinates are relative to the display, so they are mapped into the
			// tree before the hit test.
			final Point point = event.display.map(null, tree, event.x, event.y);
			final MiOpt<TreeItem> dropItemPtr = McOpt.opt(tree.getItem(point));
			return dropItemPtr;
		}

		private int getDropIndexFromDropItem(final MiOpt<TreeItem> dropItemPtr, final TreeViewer treeViewer) {
			if(dropItemPtr.isDefined()) {
				final TreeItem dropItem = dropItemPtr.get();
				final MiTableWidgetColumnModel dropColumn = (MiTableWidgetColumnModel) dropItem.getData();
				final MiColumnsEditorViewerModel treeViewerModel = (MiColumnsEditorViewerModel) treeViewer.getInput();
				// The index comes from the model's list, not from the tree, so rows hidden by the
				// filter still count.
				return treeViewerModel.getColumns().indexOfTS(dropColumn);
			}
			else if(selectionSourcePtr.isDefined()) {
				final Tree tree = treeViewer.getTree();
				if(tree.getItemCount() > 0) {
					final TreeViewer selectionSource = selectionSourcePtr.get();
					// A drop below the last row appends. With 5 rows, a drag from the other tree
					// gives 5, while a drag within this tree gives 4, because the moved row is
					// already one of the 5.
					int dropIndex = tree.getItemCount();
					if(selectionSource == treeViewer) {
						dropIndex--;
					}
					return dropIndex;
				}
			}
			// An empty tree, or no recorded source, gives 0.
			return 0;
		}
	}

	private class McColumnsEditorDragListener extends DragSourceAdapter {

		private final TreeViewer treeViewer;

		public McColumnsEditorDragListener(final TreeViewer treeViewer) {
			this.treeViewer = treeViewer;
		}

		@Override
		public void dragStart(final DragSourceEvent event) {
			// Cancels the drag when no selection has been recorded, since the drop handlers act
			// only on the recorded pair.
			if((!selectionPtr.isDefined()) || (!selectionSourcePtr.isDefined())) {
				event.doit = false;
			}
		}

		@Override
		public void dragSetData(final DragSourceEvent event) {

			// When the drag data is requested, records this tree and its selection as current; the
			// drop handlers read these fields rather than the event data.
			selectionSourcePtr = McOpt.opt(treeViewer);
			final IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
			selectionPtr = McOpt.opt(selection);
		}

	}
}
