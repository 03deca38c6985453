/*
 * Connects a JFace tree viewer to the McGrid table widget: it builds grid items from the table
 * model set as input, passes mouse, key, traverse, scroll and shell events from the grid to that
 * model, and lays one floating cell editor over the current cell. The model, reached through
 * getModel, holds the current cell, selection, expansion state and focus; this class mostly reads
 * it and calls into it. Editors are created lazily for each widget type and cached in two maps,
 * one for body cells and one for the header search row. startEditor picks or creates an editor,
 * computeEditorBounds places it, and layoutEditor keeps it aligned after scrolling, resizing or
 * row-height changes. The isClosedEditable flag, set by F2, lets the editor open over closed cells
 * until a mouse press, traversal, page scroll or refresh clears it.
 */
package com.zalralix.widgets.ui.table.viewer;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.style.McColor;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MeTreeTableExpandLevel;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MeTraverseMode;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.link.McLinkLabelWidget;
import com.zalralix.widgets.ui.table.McGrid;
import com.zalralix.widgets.ui.table.McTableEventUtils;
import com.zalralix.widgets.ui.table.McTableWidget;
import com.zalralix.widgets.ui.table.dnd.McDragSourceEffect;
import com.zalralix.widgets.ui.table.dnd.McDropTargetEffect;
import com.zalralix.widgets.ui.table.providers.McTableContentProvider;
import com.zalralix.widgets.ui.table.providers.McTotalsContentProvider;
import com.zalralix.widgets.ui.table.renderers.McAbstractCellRenderer;
import com.zalralix.widgets.ui.table.renderers.McColumnHeaderSearchRowValuePickerRenderer;
import com.zalralix.widgets.ui.table.toolbar.McGridViewerModeFactoryImpl;
import com.zalralix.widgets.ui.table.toolbar.McTableSelectors;
import com.zalralix.widgets.ui.table.toolbar.MiGridViewerModeFactory;
import com.zalralix.widgets.util.McKeyConstants;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.util.MiCellEditor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.jface.gridviewer.GridViewerRow;
import org.eclipse.nebula.widgets.grid.GridCellRenderer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply row-height recalculation and the current-row test; everything else about
 * items, events and the editor is handled here.
 */
public abstract class McAbstractViewer extends AbstractTreeViewer implements MiViewerActionProvider {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractViewer.class);

	/**
	 * Index of the grid column that gets the tree toggle when the model is a tree; see
	 * inputChanged.
	 */
	public static final int TREE_COLUMN_INDEX = 0;
	/**
	 * Left margin before the tree toggle area, used with TOGGLE_WIDTH to keep the editor clear of
	 * the expand/collapse icons.
	 */
	public static final int TOGGLE_ICON_MARGIN = 3;
	/**
	 * Width taken per tree level by the toggle area; computeEditorBounds multiplies it by the item
	 * level plus one.
	 */
	private static final int TOGGLE_WIDTH = 9;
	public static final int DEFAULT_ITEM_LINES = 1;
	/**
	 * Empty rectangle that computeEditorBounds returns when it cannot place the editor; callers
	 * compare against it to hide rather than show the editor.
	 */
	private static final Rectangle NO_BOUNDS = new Rectangle(0, 0, 0, 0);
	private final MiGridViewerModeFactory viewerModeFactory;
	private final McTableSelectors tableSelectors;
	private final McGrid grid;
	/**
	 * Single reusable row wrapper returned by getViewerRowFromItem; each call repoints it, so a
	 * returned row is only valid until the next call.
	 */
	private GridViewerRow cachedRow;
	/**
	 * Only stored and returned here, for code that sizes rows in fixed-height modes.
	 */
	private int fixedItemHeight;
	/**
	 * True after F2 opened the editor; while set, startEditor shows the editor even when the cell
	 * model is closed, and ESC cancels the editor before traversing.
	 */
	private boolean isClosedEditable;
	/**
	 * Editors for body cells, keyed by column widget type and reused across cells of that type.
	 */
	private final Map<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>> editors;
	/**
	 * Editors for the header search row, kept apart from body editors because they are built with
	 * margins, border and background.
	 */
	private final Map<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>> searchEditors;
	/**
	 * Editor currently assigned to the current cell, or null when none could be created for its
	 * type.
	 */
	private MiCellEditor editor;
	/**
	 * Cell under the last mouse press; row or column stays undefined when the press fell outside
	 * items or columns.
	 */
	private MiTableCell mouseDownCell;

	/**
	 * The grid is created first because hookControl attaches all listeners to it; isTotals picks
	 * the totals content provider instead of the normal one.
	 */
	public McAbstractViewer(McTableWidget parent, int style, boolean isTotals) {
		this.isClosedEditable = false;
		this.editors = new HashMap<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>>();
		this.searchEditors = new HashMap<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>>();
		this.mouseDownCell = new McCell(McIdentifier.undefined(), McIdentifier.undefined());
		this.viewerModeFactory = new McGridViewerModeFactoryImpl(this);
		this.tableSelectors = new McTableSelectors(parent, this, 0);
		this.grid = new McGrid(parent, style);
		final IContentProvider contentProvider = (isTotals) ? new McTotalsContentProvider() : new McTableContentProvider();
		this.setContentProvider(contentProvider);
		this.hookControl(this.grid);
	}

	/**
	 * Shows the editor over the current cell only when a model exists, the table has focus, the
	 * current column has a model, and both its type and the editor model are non-null. A closed
	 * editor model is shown only in closed-editable mode or in the search row. The editor is
	 * picked from the cache or created first, and it stays hidden when computeEditorBounds returns
	 * NO_BOUNDS, for example when the current row has no grid item.
	 */
	public void startEditor() {
		if( this.getModel().isDefined() ) {
			final MiTableWidgetModel model = this.getModel().get();
			if( model.hasFocus() ) {
				final MiTableCell currentCell = model.getCurrentCell();
				final MiOpt<MiTableWidgetColumnModel> currentColumnModel = model.getColumnModel(currentCell.getColumn());
				if( currentColumnModel.isDefined() ) {
					final MeGuiWidgetType type = currentColumnModel.get().getType();
					final MiBasicWidgetModel editorModel = model.getEditorModel();
					if( type != null && editorModel != null ) {
						final boolean isSearchRowEditor = model.isFocusInSearchRow();
						final boolean visible = this.isClosedEditable || isSearchRowEditor || !editorModel.isClosed();
						this.initEditor(type, isSearchRowEditor);
						if( this.editor != null && visible ) {
							if( McAbstractViewer.logger.isDebugEnabled() ) {
								McAbstractViewer.logger.debug(McStandardMarkers.DEBUG_TABLE, "Current column type {}.", type);
								McAbstractViewer.logger.debug(McStandardMarkers.DEBUG_TABLE, "Current editor model {}", editorModel);
							}
							final Rectangle editorBounds = this.computeEditorBounds();
							// Editor exists but the cell is not on screen: leave it hidden instead
							// of placing it at the origin.
							if( !McAbstractViewer.NO_BOUNDS.equals(editorBounds) ) {
								this.editor.setBounds(editorBounds);
								this.editor.setVisible(true);
								this.editor.setFocus();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The search row in the header exists only when the model has filtering turned on.
	 */
	public boolean isSearchRowVisible() {
		return this.getModel().isDefined() && this.getModel().get().isFilter();
	}

	public MiCellEditor<? extends MiBasicWidgetModel> getEditor() {
		return this.editor;
	}

	/**
	 * Reuses a cached editor for this type, rebinding it to the model's current editor model;
	 * otherwise creates one. The editor field is cleared before creating so that a type with no
	 * editor leaves it null instead of keeping the editor of the previous cell. Only non-null
	 * editors are cached, so an unsupported type is retried on each call.
	 */
	private void initEditor(final MeGuiWidgetType type, final boolean isSearchRowEditor) {
		final Map<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>> map = (isSearchRowEditor) ? this.searchEditors : this.editors;
		if( map.containsKey(type) ) {
			this.editor = map.get(type);
			final MiBasicWidgetModel editorModel = this.getModel().get().getEditorModel();
			if( editorModel != null ) {
				this.editor.setModel(editorModel);
			}
		} else {
			this.editor = null;
			this.createEditor(type);
			if( this.editor != null ) {
				map.put(type, this.editor);
			}
		}
	}

	/**
	 * Builds an editor for the given widget type around the model's current editor model, starting
	 * from the theme's table style (with margins, border and background added in the search row).
	 * It registers the editor with the workbench focus service when the workbench runs, wires its
	 * listeners through hookEditor, and leaves it hidden for startEditor to show. Types without a
	 * case return with the editor field unchanged, which is null when called from initEditor.
	 */
	private void createEditor(final MeGuiWidgetType type) {
		if( !this.getModel().isDefined() ) {
			return;
		}
		final MiBasicWidgetModel currentCellModel = this.getModel().get().getEditorModel();
		if( currentCellModel == null ) {
			return;
		}
		MiWidgetStyle editorStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		if( this.getModel().get().isFocusInSearchRow() ) {
			editorStyle = McWidgetStyle.McBuilder.of(editorStyle).setHasMargins(true).setHasBorder(true).setHasBackground(true).build();
		}
		String editorName = "";
		// Key codes and characters that the editor hands on to the table traversal
		final Set<Comparable> codes = new HashSet<Comparable>() {
			{
				this.add(Integer.valueOf(SWT.ARROW_UP));
				this.add(Integer.valueOf(SWT.ARROW_DOWN));
				this.add(Character.valueOf('\t'));
				this.add(Character.valueOf(SWT.ESC));
			}
		};
		switch( type ) {
			// Checkbox editors are read-only and not shortened, and also pass left and right
			// arrows to the table, since they have no caret to move.
			case CHECKBOX: {
				editorStyle = McWidgetStyle.McBuilder.of(editorStyle).setReadOnly(Boolean.valueOf(true)).setCanBeShortened(Boolean.valueOf(false)).build();
				this.editor = McCheckBoxWidget.createCheckboxField(this.grid, (MiCheckBoxWidgetModel)currentCellModel, editorStyle);
				codes.add(Integer.valueOf(SWT.ARROW_LEFT));
				codes.add(Integer.valueOf(SWT.ARROW_RIGHT));
				editorName = "cb";
				break;
			}
			// Long text gets a five-line multiline style and keeps up/down arrows for moving
			// inside the text, then falls through to the plain text field case to build the
			// editor.
			case LONG_TEXT_FIELD: {
				editorStyle = McWidgetStyle.McBuilder.of(editorStyle).setMultilineRowHeight(new Integer(5)).build();
				codes.remove(Integer.valueOf(SWT.ARROW_UP));
				codes.remove(Integer.valueOf(SWT.ARROW_DOWN));
			}
			case TEXT_FIELD:
			case COMBO_TEXT_FIELD_POSTFIX:
			case COMBO_TEXT_FIELD_PREFIX:
			case COMBO_TEXT_FIELD_CURRENCY: {
				// Auto-select-all is turned off in the search row so typing into a filter does not
				// replace the whole filter text.
				final McTextWidget<MiTextWidgetModel> textField = McTextWidget.createTextField(this.grid, (MiTextWidgetModel)currentCellModel, editorStyle);
				if( this.getModel().get().isFocusInSearchRow() ) {
					textField.setAutoSelectAll(false);
				}
				this.editor = textField;
				break;
			}
			case VALUE_PICKER: {
				// A value picker column whose editor model is not a value picker model gets a
				// plain text field instead.
				if( currentCellModel instanceof MiValuePickerWidgetModel ) {
					final MiValuePickerWidgetModel valuePickerModel = (MiValuePickerWidgetModel)currentCellModel;
					// Multiline pickers use the theme's multiline picker style in place of the
					// table style, dropping any search-row additions.
					if( valuePickerModel.getWidgetStyle().isMultiline() ) {
						editorStyle = McStyleManager.getInstance().getTheme().getMultilineValuePickerStyle();
					}
					this.editor = McValuePickerWidget.createValuePickerEditor(this.grid, valuePickerModel, editorStyle);
					editorName = "valuePicker";
				} else {
					this.editor = McTextWidget.createTextField(this.grid, (MiTextWidgetModel)currentCellModel, editorStyle);
				}
				break;
			}
			case DATE_PICKER: {
				// Date columns may carry a text model; then a text field is used, its ARROW_UP
				// binding set to 0, and auto-select-all turned off in the search row.
				if( currentCellModel instanceof MiDateWidgetModel ) {
					this.editor = McDatePickerWidget.createDatePickerTableCellEditor(this.grid, (MiDateWidgetModel)currentCellModel);
				} else if( currentCellModel instanceof MiTextWidgetModel ) {
					this.editor = McTextWidget.createTextField(this.grid, (MiTextWidgetModel)currentCellModel, editorStyle);
					((McTextWidget)this.editor).setKeyBinding(SWT.ARROW_UP, 0);
					if( this.getModel().get().isFocusInSearchRow() ) {
						((McTextWidget)this.editor).setAutoSelectAll(false);
					}
				}
				break;
			}
			case POPUP_FIELD: {
				// Popup fields are read-only and not shortened, like checkboxes.
				editorStyle = McWidgetStyle.McBuilder.of(editorStyle).setReadOnly(Boolean.valueOf(true)).setCanBeShortened(Boolean.valueOf(false)).build();
				this.editor = McPopupPickerWidget.createPopupPickerTableCellEditor(this.grid, (MiValuePickerWidgetModel)currentCellModel, editorStyle);
				break;
			}
			case LINK_LABEL_NO_ICON:
			case LINK_LABEL_PREFIX_ICON:
			case LINK_LABEL_POSTFIX_ICON: {
				if( currentCellModel instanceof MiLinkWidgetModel ) {
					this.editor = McLinkLabelWidget.createTableCellEditor(this.grid, (MiLinkWidgetModel)currentCellModel, editorStyle);
				} else {
					this.editor = McTextWidget.createTextField(this.grid, (MiTextWidgetModel)currentCellModel, editorStyle);
				}
				break;
			}
			default: {
				return;
			}
		}
		if( this.editor != null ) {
			if( PlatformUI.isWorkbenchRunning() ) {
				final IFocusService service = PlatformUI.getWorkbench().getService(IFocusService.class);
				// Focus tracker id combines the editor name with the component hash code; the name
				// stays empty for types that set none.
				final String id = String.valueOf(editorName) + "-" + this.editor.getComponent().hashCode();
				service.addFocusTracker(this.editor.getComponent(), id);
				// Children are tracked under the same id as the editor composite, which this cast
				// requires the component to be.
				for( final Control child : ((Composite)this.editor.getComponent()).getChildren() ) {
					service.addFocusTracker(child, id);
				}
			}
			// Hidden right after creation so it only appears once startEditor has computed its
			// bounds.
			this.hookEditor(codes);
			this.editor.setVisible(false);
		}
	}

	/**
	 * Attaches the listeners that tie the editor back to the table: context menus are forwarded to
	 * the grid's menu listeners, F2 and page keys act as they do on the grid, traversal keys in
	 * codes move the current cell, popup visibility is re-fired by the viewer, and invalid-state
	 * changes repaint around the editor. A dispose listener removes these again while the editor
	 * component is still alive. Since each new editor is hooked once in createEditor, cached
	 * editors keep their listeners when reused.
	 */
	private void hookEditor(final Set<Comparable> codes) {
		if( this.editor == null ) {
			return;
		}
		if( PlatformUI.isWorkbenchRunning() ) {
			final IFocusService focusService = PlatformUI.getWorkbench().getService(IFocusService.class);
			// A second tracker is registered under the current column id plus the component hash
			// code, beside the one added in createEditor.
			focusService.addFocusTracker(this.editor.getComponent(), String.valueOf(this.getModel().get().getCurrentColumn().asString()) + "-"
					+ this.editor.getComponent().hashCode());
		}
		final MenuDetectListener ml = new MenuDetectListener() {
			@Override
			public void menuDetected(final MenuDetectEvent e) {
				for( final MenuDetectListener m : McAbstractViewer.this.grid.getMenuListeners() ) {
					m.menuDetected(e);
				}
			}
		};
		this.editor.addMenuDetectListener(ml);
		final KeyListener kl = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// F2 without modifiers inside the editor leaves editing and starts a selection at
				// the current cell.
				if( e.keyCode == SWT.F2 && (e.stateMask & SWT.MODIFIER_MASK) == 0 ) {
					McAbstractViewer.this.switchToSelectionMode();
				}
				if( e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.PAGE_UP ) {
					McAbstractViewer.this.scrollByPage(e);
				}
			}
		};
		this.editor.addKeyListener(kl);
		final TraverseListener tl = new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Only keys listed in codes reach the table; all other traversals stay with the
				// editor, so a long text field keeps up/down arrows for itself.
				if( codes.contains(Integer.valueOf(e.keyCode)) || codes.contains(Character.valueOf(e.character)) ) {
					McAbstractViewer.this.traverse(e);
				}
			}
		};
		this.editor.addTraverseListener(tl);
		final MiShowHideDropDownListener shl = new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(final boolean visible) {
				McAbstractViewer.this.firePopupEvent(visible);
			}
		};
		this.editor.addShowHideDropDownListener(shl);
		final MiCellEditor.MiInvalidStateChangeListener isl = new MiCellEditor.MiInvalidStateChangeListener() {
			@Override
			public void invalidStateChanged() {
				// Repaints the editor area plus 2 pixels on every side; an editor at (50,40) sized
				// 100x20 repaints (48,38) to 104x24.
				final Point location = McAbstractViewer.this.editor.getComponent().getLocation();
				final Point size = McAbstractViewer.this.editor.getComponent().getSize();
				McAbstractViewer.this.grid.redraw(location.x - 2, location.y - 2, size.x + 4, size.y + 4, false);
			}
		};
		this.editor.addInvalidStateListener(isl);
		final DisposeListener dl = new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				if( McAbstractViewer.this.editor != null && !McAbstractViewer.this.editor.getComponent().isDisposed() ) {
					if( kl != null ) {
						McAbstractViewer.this.editor.removeKeyListener(kl);
					}
					if( tl != null ) {
						McAbstractViewer.this.editor.removeTraverseListener(tl);
					}
					if( ml != null ) {
						McAbstractViewer.this.editor.removeMenuDetectListener(ml);
					}
					if( shl != null ) {
						McAbstractViewer.this.editor.removeShowHideDropDownListener(shl);
					}
					if( isl != null ) {
						McAbstractViewer.this.editor.removeInvalidStateListener(isl);
					}
				}
			}
		};
		this.editor.addDisposeListener(dl);
	}

	/**
	 * Keeps a shown editor aligned with its cell after scrolling, resizing or row-height changes,
	 * and hides it when the cell has no bounds. It never shows a hidden editor; only startEditor
	 * does that.
	 */
	public void layoutEditor() {
		final Rectangle editorBounds = this.computeEditorBounds();
		if( this.editor != null ) {
			if( McAbstractViewer.NO_BOUNDS.equals(editorBounds) ) {
				this.editor.setVisible(false);
			} else {
				this.editor.setBounds(editorBounds);
			}
		}
	}

	/**
	 * Returns the editor rectangle in grid coordinates, or an empty rectangle when there is no
	 * model, no row item or no column. Search row: column bounds moved down so the editor's
	 * preferred height ends 1 pixel above the header bottom, one pixel narrower. Body cell: the
	 * cell inset by 1 pixel. Example: column x=100 width=80, row y=40 height=20 gives
	 * (101,41,77,18); in a tree column at level 1 the toggle area 3+2*9=21 moves x to 122 and cuts
	 * width to 56.
	 */
	public Rectangle computeEditorBounds() {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		final MiOpt<MiTableWidgetModel> modelOpt = this.getModel();
		if( modelOpt.isDefined() ) {
			final MiTableWidgetModel model = modelOpt.get();
			final MiTableCell currentCell = model.getCurrentCell();
			final MiOpt<GridColumn> column = this.grid.getColumn(currentCell.getColumn());
			// The search row lives in the header, so it is placed even when the current cell has
			// no row.
			if( model.isFocusInSearchRow() ) {
				if( this.editor == null ) {
					return rect;
				}
				final int editorHeight = this.editor.getComponent().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				final int headerHeight = this.grid.getHeaderHeight();
				if( column.isDefined() ) {
					final Rectangle columnBounds = column.get().getBounds();
					rect = columnBounds;
					// Example: header 50 pixels high, editor 22 high, column top 0 gives y =
					// 0+50-22-1 = 27 and height 22.
					rect.y += headerHeight - editorHeight - 1;
					--rect.width;
				} else {
					// Without a grid column the editor keeps its current position and only takes
					// its preferred height.
					rect = this.editor.getComponent().getBounds();
				}
				rect.height = editorHeight;
			} else if( currentCell.isDefined() ) {
				final MiOpt<GridItem> item = this.grid.getItem(currentCell.getRow());
				if( !item.isDefined() || !column.isDefined() ) {
					return rect;
				}
				final GridItem gridItem = item.get();
				final Rectangle itemBounds = gridItem.getBounds(0);
				final GridColumn gridColumn = column.get();
				final Rectangle columnBounds = gridColumn.getBounds();
				rect.x = columnBounds.x + 1;
				rect.width = columnBounds.width - 3;
				rect.y = itemBounds.y + 1;
				rect.height = itemBounds.height - 2;
				if( gridColumn.isTree() ) {
					final int toggleAreaWidth = McAbstractViewer.TOGGLE_ICON_MARGIN + (gridItem.getLevel() + 1) * McAbstractViewer.TOGGLE_WIDTH;
					rect.x += toggleAreaWidth;
					rect.width -= toggleAreaWidth;
				}
				final int headerHeight = this.getGrid().getHeaderHeight();
				// A row scrolled up under the header is shifted up by the header height; row top
				// 25 under a 30-pixel header becomes -5.
				if( rect.y < headerHeight ) {
					rect.y -= headerHeight;
				}
			}
			final int itemHeaderWidth = this.getGrid().getItemHeaderWidth();
			// Likewise an editor whose right edge lies left of the row header is moved left by the
			// row header width; right edge 30 with a 40-pixel header moves x back by 40.
			if( rect.x + rect.width < itemHeaderWidth ) {
				rect.x -= itemHeaderWidth;
			}
		}
		return rect;
	}

	/**
	 * Hides the editor without ending editing in the model, then refreshes the current row's item
	 * so it shows the record's value again.
	 */
	public void cancelEditor() {
		if( this.editor != null ) {
			this.editor.setVisible(false);
		}
		final MiOpt<GridItem> currentItem = this.getGrid().getItem(this.getCurrentRow());
		if( currentItem.isDefined() ) {
			final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)currentItem.get().getData();
			this.doUpdateItem(currentItem.get(), record);
		}
	}

	/**
	 * Clears the record's cache before updating so the item is redrawn from fresh cell values;
	 * undefined cells and rows without an item are ignored.
	 */
	public void update(final MiTableCell cell) {
		if( cell.isDefined() ) {
			final MiOpt<GridItem> item = this.getGrid().getItem(cell.getRow());
			if( item.isDefined() ) {
				final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)item.get().getData();
				record.clearCache();
				this.doUpdateItem(item.get(), record);
			}
		}
	}

	public void updateCurrentRow() {
		final MiOpt<GridItem> item = this.grid.getItem(this.getCurrentRow());
		if( item.isDefined() ) {
			final GridItem gridItem = item.get();
			// Null properties asks the viewer for a full update of the element, then the row is
			// redrawn.
			this.update(gridItem.getData(), (String[])null);
			this.redrawCurrentRow();
		}
	}

	/**
	 * Tells the model of each search editor created so far that its value changed; search editors
	 * not created yet are not touched.
	 */
	protected void updateSearchRow() {
		for( final Map.Entry<MeGuiWidgetType, MiCellEditor<? extends MiBasicWidgetModel>> entry : this.searchEditors.entrySet() ) {
			entry.getValue().getModel().valueChanged(true);
		}
	}

	/**
	 * Attaches every grid listener: selection, F2 editing, '+'/'-' expansion, mouse-press
	 * handling, traversal, page scrolling, focus requests, resizing, renderer clicks and hover,
	 * chevron hover, and shell activation. A dispose listener on the grid removes them, including
	 * the shell listener, since the shell can outlive the grid. It then sets the grid's fixed
	 * properties and makes scroll bar movement re-place the editor.
	 */
	protected final void hookControl(final Control control) {
		final Listener selectionListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				McAbstractViewer.this.select(event);
			}
		};
		this.grid.addListener(SWT.Selection, selectionListener);
		final KeyListener editorModeKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// F2 on the grid only acts when no editor is active; it enters closed-editable
				// mode, drops any selection and opens the editor even over a closed cell.
				if( e.keyCode == SWT.F2 && (e.stateMask & SWT.MODIFIER_MASK) == 0 && !McAbstractViewer.this.isCellEditorActive() ) {
					McAbstractViewer.this.isClosedEditable = true;
					McAbstractViewer.this.resetSelection();
					McAbstractViewer.this.startEditor();
				}
			}
		};
		this.grid.addKeyListener(editorModeKeyListener);
		final KeyListener expandKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// '+' expands and '-' collapses the current row, only when its item has children
				// and the record is not already in that state.
				final MiOpt<GridItem> item = McAbstractViewer.this.grid.getItem(McAbstractViewer.this.getCurrentRow());
				if( item.isDefined() ) {
					if( item.get().hasChildren() ) {
						final MiTableWidgetRecord record = (MiTableWidgetRecord)item.get().getData();
						if( record != null ) {
							if( e.character == '+' && !record.isExpanded() ) {
								record.setExpanded(true);
							}
							if( e.character == '-' && record.isExpanded() ) {
								record.setExpanded(false);
							}
						}
					}
				}
			}
		};
		this.grid.addKeyListener(expandKeyListener);
		final MouseListener editorModeMouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				// A mouse press always leaves the closed-field editing mode
				McAbstractViewer.this.isClosedEditable = (McAbstractViewer.this.isClosedEditable && !McAbstractViewer.this.isClosedEditable);
			}
		};
		this.grid.addMouseListener(editorModeMouseListener);
		final TraverseListener traverseListener = new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				McAbstractViewer.this.traverse(e);
			}
		};
		this.grid.addTraverseListener(traverseListener);
		final KeyListener scrollListener = new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if( e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.PAGE_UP ) {
					McAbstractViewer.this.scrollByPage(e);
				}
			}
		};
		this.grid.addKeyListener(scrollListener);
		final MouseAdapter focusRequestListener = new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				final MiOpt<MiTableWidgetModel> model = McAbstractViewer.this.getModel();
				if( model.isDefined() ) {
					final MiTableWidgetModel tableModel = model.get();
					if( !tableModel.hasFocus() ) {
						// Clicks on cells or the search row are left to selection and editor
						// handling; other clicks on the grid of an unfocused table ask the model
						// for focus.
						if( !McTableEventUtils.isEventInGridCell(e) && !McTableEventUtils.isEventInSearchRow(e) ) {
							tableModel.requestFocus();
						}
					}
				}
			}
		};
		this.grid.addMouseListener(focusRequestListener);
		final ControlListener cl = new ControlListener() {
			@Override
			public void controlResized(final ControlEvent e) {
				final MiOpt<MiTableWidgetModel> model = McAbstractViewer.this.getModel();
				// In fit-to-contents mode only the current row is re-measured on resize, since
				// wrapping depends on column widths.
				if( model.isDefined() && model.get().getRowHeightMode() == MeTableRowHeightMode.FIT_TO_CONTENTS ) {
					final MiOpt<GridItem> item = McAbstractViewer.this.grid.getItem(McAbstractViewer.this.getCurrentRow());
					if( item.isDefined() ) {
						McAbstractViewer.this.recalculateRowsHeight(new GridItem[] { item.get() });
					}
				}
				McAbstractViewer.this.layoutEditor();
			}

			@Override
			public void controlMoved(final ControlEvent e) {
				McAbstractViewer.this.layoutEditor();
			}
		};
		this.grid.addControlListener(cl);
		final MouseListener rendererListener = new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				// Records the pressed cell, then either toggles expansion when the tree toggle was
				// hit or runs the renderer action; a link under the cursor is activated either
				// way. In the header, a press on a search-row value picker renderer runs that
				// picker's action with isSearchRow true.
				final Point eventPoint = new Point(e.x, e.y);
				final GridColumn column = McAbstractViewer.this.grid.getColumn(eventPoint);
				final GridItem item = McAbstractViewer.this.grid.getItem(eventPoint);
				MiIdentifier columnId = McIdentifier.undefined();
				if( column != null ) {
					columnId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
				}
				MiIdentifier rowId = McIdentifier.undefined();
				if( item != null ) {
					final MiTableWidgetRecord record = (MiTableWidgetRecord)item.getData();
					if( record != null ) {
						rowId = record.getRowId().getId();
					}
				}
				McAbstractViewer.this.setMouseDownCell(new McCell(rowId, columnId));
				if( item != null && column != null ) {
					final McAbstractCellRenderer renderer = (McAbstractCellRenderer)column.getCellRenderer();
					final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)item.getData();
					if( record != null ) {
						if( renderer.isExpandCollapse(e, item) ) {
							record.setExpanded(!record.isExpanded());
						} else if( renderer.isRendererAction(e) ) {
							final MiTableCell currentCell = McAbstractViewer.this.getCurrentCell();
							final boolean isCurrent = currentCell.getRow().isDefined() && currentCell.getRow().compareTo(record.getRowId().getId()) == 0;
							this.handleRendererAction(isCurrent, item, column);
						}
					}
					final MiOpt<McLink> link = renderer.getLinkUnderCursor(item);
					if( link.isDefined() ) {
						link.get().activateLink();
					}
				} else if( McTableEventUtils.isEventInHeader(e) && column != null && McAbstractViewer.this.isSearchRowValuePickerRendererAction(e, columnId, column) ) {
					final MiOpt<MiTableWidgetColumnModel> columnModel = McAbstractViewer.this.getModel().get().getColumnModel(columnId);
					this.handleValuePickerAction((MiValuePickerWidgetModel)columnModel.get().getSearchRowEditorModel(), true);
				}
			}

			// Closed or waiting cells ignore renderer clicks. Checkboxes toggle and commit on any
			// row, while pickers and date popups only react on the current row. A model matching
			// the popup test never reaches the value-picker branch.
			private void handleRendererAction(final boolean isCurrentRow, final GridItem item, final GridColumn column) {
				final MiTableWidgetRecord<?> tableRecord = (MiTableWidgetRecord<?>)item.getData();
				final MiOpt<?> cellModelOpt = tableRecord.getCellModel((MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY));
				if( cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel ) {
					final MiBasicWidgetModel cellModel = (MiBasicWidgetModel)cellModelOpt.get();
					if( !cellModel.isClosed() && !cellModel.isWaiting() ) {
						if( cellModel instanceof MiCheckBoxWidgetModel ) {
							final MiCheckBoxWidgetModel checkboxModel = (MiCheckBoxWidgetModel)cellModel;
							checkboxModel.setChecked(!checkboxModel.isChecked().get());
							checkboxModel.endEditing();
						} else if( isCurrentRow ) {
							if( cellModel instanceof MiPopupPickerWidgetModel ) {
								((MiValuePickerWidgetModel)cellModel).requestGroupData(false);
							} else if( cellModel instanceof MiValuePickerWidgetModel ) {
								this.handleValuePickerAction((MiValuePickerWidgetModel)cellModel, false);
							} else if( cellModel instanceof MiDateWidgetModel ) {
								((MiDateWidgetModel)cellModel).openPopup();
							}
						}
					}
				}
			}

			// NONE does nothing, ON_DEMAND requests the group data, AUTOMATIC runs the advanced
			// search; any other mode throws.
			private void handleValuePickerAction(final MiValuePickerWidgetModel pickerModel, final boolean isSearchRow) {
				switch( pickerModel.getSuggestionsMode() ) {
					case NONE: {
						break;
					}
					case ON_DEMAND: {
						pickerModel.requestGroupData(false);
						break;
					}
					case AUTOMATIC: {
						pickerModel.doAdvancedSearch(isSearchRow);
						break;
					}
					default: {
						throw McError.create("Unknown value picker mode: " + pickerModel.getSuggestionsMode());
					}
				}
			}
		};
		this.grid.addMouseListener(rendererListener);
		final MouseMoveListener rendererMoveListener = new MouseMoveListener() {
			@Override
			public void mouseMove(final MouseEvent e) {
				final Point eventPoint = new Point(e.x, e.y);
				final GridColumn column = McAbstractViewer.this.grid.getColumn(eventPoint);
				// Outside the header the cursor becomes the link cursor over a link and the
				// default cursor elsewhere.
				if( !McTableEventUtils.isEventInHeader(e) && column != null ) {
					final McAbstractCellRenderer renderer = (McAbstractCellRenderer)column.getCellRenderer();
					if( McTableEventUtils.isEventOverLink(e, renderer) ) {
						McAbstractViewer.this.grid.setCursor(McStyleManager.getInstance().getLinkCursor());
					} else {
						McAbstractViewer.this.grid.setCursor(McStyleManager.getInstance().getDefaultCursor());
					}
				}
				if( column != null ) {
					final MiIdentifier columnId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
					// Repaints the header renderer area of search-row value picker columns, or the
					// cell renderer area of value picker columns, on each move over that column.
					if( McAbstractViewer.this.isSearchRowValuePicker(columnId) ) {
						final GridHeaderRenderer headerRenderer = column.getHeaderRenderer();
						McAbstractViewer.this.grid.redraw(headerRenderer.getBounds().x, headerRenderer.getBounds().y, headerRenderer.getBounds().width, headerRenderer.getBounds().height, true);
					} else if( McAbstractViewer.this.isValuePicker(columnId) ) {
						final GridCellRenderer cellRenderer = column.getCellRenderer();
						McAbstractViewer.this.grid.redraw(cellRenderer.getBounds().x, cellRenderer.getBounds().y, cellRenderer.getBounds().width, cellRenderer.getBounds().height, true);
					}
				}
			}
		};
		this.grid.addMouseMoveListener(rendererMoveListener);
		final MouseMoveListener topLeftHoverListener = new MouseMoveListener() {
			@Override
			public void mouseMove(final MouseEvent e) {
				// The top-left renderer shows hover only while the pointer is over its chevron.
				McAbstractViewer.this.grid.getTopLeftRenderer().setHover(McTableEventUtils.isEventInChevron(e));
			}
		};
		this.grid.addMouseMoveListener(topLeftHoverListener);
		final ShellAdapter shellListener = new ShellAdapter() {
			@Override
			public void shellDeactivated(final ShellEvent e) {
				// Shell activation changes how the current row is painted, so it is redrawn on
				// both deactivation and activation.
				McAbstractViewer.this.updateGridOnFocusChange();
			}

			@Override
			public void shellActivated(final ShellEvent e) {
				McAbstractViewer.this.updateGridOnFocusChange();
			}
		};
		this.grid.getShell().addShellListener(shellListener);
		this.grid.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				McAbstractViewer.this.grid.removeControlListener(cl);
				McAbstractViewer.this.grid.removeListener(SWT.Selection, selectionListener);
				McAbstractViewer.this.grid.removeTraverseListener(traverseListener);
				McAbstractViewer.this.grid.removeMouseListener(focusRequestListener);
				McAbstractViewer.this.grid.removeKeyListener(editorModeKeyListener);
				McAbstractViewer.this.grid.removeMouseListener(editorModeMouseListener);
				McAbstractViewer.this.grid.removeKeyListener(scrollListener);
				McAbstractViewer.this.grid.removeMouseListener(rendererListener);
				McAbstractViewer.this.grid.removeMouseMoveListener(rendererMoveListener);
				McAbstractViewer.this.grid.removeMouseMoveListener(topLeftHoverListener);
				McAbstractViewer.this.grid.removeKeyListener(expandKeyListener);
				McAbstractViewer.this.grid.getShell().removeShellListener(shellListener);
				McAbstractViewer.this.handleDispose(e);
			}
		});
		this.grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.grid.setWordWrapHeader(true);
		this.grid.setRowHeaderVisible(true);
		this.grid.setDragDetect(true);
		// Default row height is derived from the display font by getDefaultItemHeight.
		this.grid.setItemHeight(this.getDefaultItemHeight());
		this.grid.setLinesVisible(false);
		this.grid.setHeaderVisible(true);
		// Custom drag and drop feedback is stored on the grid under these data keys.
		this.grid.setData("DEFAULT_DRAG_SOURCE_EFFECT", new McDragSourceEffect(this.grid));
		this.grid.setData("DEFAULT_DROP_TARGET_EFFECT", new McDropTargetEffect(this.grid));
		final Listener scrollbarListener = new Listener() {
			@Override
			public void handleEvent(final Event e) {
				McAbstractViewer.this.layoutEditor();
			}
		};
		final ScrollBar hBar = this.grid.getHorizontalBar();
		if( hBar != null ) {
			hBar.addListener(SWT.Selection, scrollbarListener);
		}
		final ScrollBar vBar = this.grid.getVerticalBar();
		if( vBar != null ) {
			vBar.addListener(SWT.Selection, scrollbarListener);
		}
	}

	/**
	 * True only when the column's header is a search-row value picker renderer and the press hit
	 * its action area.
	 */
	private boolean isSearchRowValuePickerRendererAction(final MouseEvent e, final MiIdentifier columnId, final GridColumn column) {
		if( this.isSearchRowValuePickerRenderer(columnId, column) ) {
			final McColumnHeaderSearchRowValuePickerRenderer rendererColumnHeader = (McColumnHeaderSearchRowValuePickerRenderer)column.getHeaderRenderer();
			if( rendererColumnHeader.isRendererAction(e) ) {
				return true;
			}
		}
		return false;
	}

	private boolean isSearchRowValuePickerRenderer(final MiIdentifier columnId, final GridColumn column) {
		if( this.isSearchRowValuePicker(columnId) ) {
			if( column != null && column.getHeaderRenderer() instanceof McColumnHeaderSearchRowValuePickerRenderer ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A column counts as a search-row value picker when its search row editor model is a value
	 * picker model, regardless of the column's own type.
	 */
	private boolean isSearchRowValuePicker(final MiIdentifier columnId) {
		final MiOpt<MiTableWidgetColumnModel> columnModel = this.getModel().get().getColumnModel(columnId);
		return columnModel.isDefined() && columnModel.get().getSearchRowEditorModel() instanceof MiValuePickerWidgetModel;
	}

	/**
	 * Unlike isSearchRowValuePicker this tests the column's widget type, not a model class.
	 */
	private boolean isValuePicker(final MiIdentifier columnId) {
		final MiOpt<MiTableWidgetColumnModel> columnModel = this.getModel().get().getColumnModel(columnId);
		return columnModel.isDefined() && columnModel.get().getType() == MeGuiWidgetType.VALUE_PICKER;
	}

	public MiTableCell getMouseDownCell() {
		return this.mouseDownCell;
	}

	private void setMouseDownCell(final MiTableCell mouseDownCell) {
		this.mouseDownCell = mouseDownCell;
	}

	/**
	 * Leaves cell editing: unless focus is in the search row, it cancels an active editor and
	 * starts a selection at the current cell as if the mouse had been pressed there.
	 */
	public void switchToSelectionMode() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			final MiTableWidgetModel m = model.get();
			if( !m.isFocusInSearchRow() ) {
				if( this.isCellEditorActive() ) {
					this.cancelEditor();
				}
				final MiIdentifier currentRow = this.getCurrentRow();
				final MiIdentifier currentColumn = this.getCurrentColumn();
				m.setSelectionStartPoint(currentRow, currentColumn, false);
				m.select(MeSelectionMode.MOUSE_PRESS);
			}
		}
	}

	/**
	 * MOUSE_MOVE extends the selection to the item and column under the pointer, MOUSE_PRESS goes
	 * through processSelection, and ALL only applies when the event is in the top-left corner,
	 * left of the row header's right edge and above the header bottom. Other modes go straight to
	 * the model.
	 */
	private void select(final Event e) {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			final MiTableWidgetModel m = model.get();
			final MeSelectionMode mode = MeSelectionMode.lookup(e);
			if( mode == MeSelectionMode.MOUSE_MOVE ) {
				final Point point = new Point(e.x, e.y);
				m.select(this.grid.getItemId(point), this.grid.getColumnId(point));
			} else if( mode == MeSelectionMode.MOUSE_PRESS ) {
				this.processSelection(e);
			} else if( mode == MeSelectionMode.ALL ) {
				if( e.x <= this.grid.getRowHeaderWidth() && e.y < this.grid.getHeaderHeight() ) {
					m.select(mode);
				}
			} else {
				m.select(mode);
			}
		}
	}

	/**
	 * Splits a press into three areas when the grid has items. Row header (left of it, no column):
	 * MOD1 toggles that record's selection, MOD2 selects up to the record, a plain press resets
	 * the start point to undefined. Column header (above it, no item): MOD1 reverses the column
	 * selection, MOD2 selects up to the column, a plain press does nothing. Body: sets the
	 * selection start at the cell, extending from the old start when MOD2 is held.
	 */
	private void processSelection(final Event event) {
		final Point eventPoint = new Point(event.x, event.y);
		if( this.grid != null && !this.grid.isDisposed() && this.grid.getItemCount() > 0 ) {
			final MiIdentifier column = this.grid.getColumnId(eventPoint);
			final MiIdentifier item = this.grid.getItemId(eventPoint);
			final MiTableWidgetModel m = this.getModel().get();
			final boolean isMod1 = (event.stateMask & SWT.MOD1) != 0;
			final boolean isMod2 = (event.stateMask & SWT.MOD2) != 0;
			if( event.x < this.grid.getRowHeaderWidth() && !column.isDefined() ) {
				if( isMod1 ) {
					final GridItem itemWidget = this.grid.getItem(eventPoint);
					if( itemWidget != null && !itemWidget.isDisposed() ) {
						final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)itemWidget.getData();
						if( record != null ) {
							record.setSelected(!record.isSelected());
						}
					}
				} else if( isMod2 ) {
					m.selectToRecord(item);
				} else {
					m.setSelectionStartPoint(McIdentifier.undefined(), McIdentifier.undefined(), true);
				}
			} else if( event.y < this.grid.getHeaderHeight() && !item.isDefined() ) {
				if( isMod1 ) {
					m.reverseColumnSelection(column);
				} else if( isMod2 ) {
					m.selectToColumn(column);
				}
			} else {
				m.setSelectionStartPoint(item, column, isMod2);
			}
		}
	}

	/**
	 * ESC cancels the editor only in closed-editable mode; any traversal then leaves that mode and
	 * moves the current cell in the direction derived from the event.
	 */
	public void traverse(final TraverseEvent e) {
		if( e.keyCode == SWT.ESC && this.isCellEditorActive() && this.isClosedEditable ) {
			this.cancelEditor();
		}
		this.isClosedEditable = false;
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			model.get().traverse(MeTraverseDirection.lookup(e));
		}
	}

	/**
	 * Page keys move by one screen minus a row; with 25 visible rows the direction step is set to
	 * 24.
	 */
	private void scrollByPage(final KeyEvent e) {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			final MeTraverseDirection direction = MeTraverseDirection.lookup(e);
			direction.setStep(this.grid.getVisibleRowsCount() - 1);
			this.isClosedEditable = false;
			model.get().traverse(direction);
		}
	}

	/**
	 * Scrolling is frozen while the model moves the current cell, so the grid does not jump during
	 * the update. A mouse press passes false as the model's second argument and keyboard moves
	 * pass true.
	 */
	public void setCurrentCell(final MiIdentifier row, final MiIdentifier column, final boolean mousePressed) {
		this.getGrid().freezeScroll(true);
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			model.get().setCurrentCell(new McCell(row, column), !mousePressed);
		}
		this.getGrid().freezeScroll(false);
	}

	/**
	 * Returns null without a model, unlike getCurrentRow and getCurrentColumn, which return an
	 * undefined identifier.
	 */
	public MiTableCell getCurrentCell() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			return model.get().getCurrentCell();
		}
		return null;
	}

	public boolean hasSelection() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		return model.isDefined() && model.get().hasSelection();
	}

	public boolean isAllSelected() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		return model.isDefined() && model.get().isAllSelected();
	}

	public boolean isSelected(final GridItem itemWidget) {
		if( itemWidget != null && !itemWidget.isDisposed() ) {
			final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)itemWidget.getData();
			if( record != null ) {
				return record.isSelected();
			}
		}
		return false;
	}

	/**
	 * Column selection lives in the model; the column is found through the identifier stored under
	 * COLUMN_ID_KEY.
	 */
	public boolean isSelected(final GridColumn columnWidget) {
		if( columnWidget != null && !columnWidget.isDisposed() ) {
			final MiIdentifier column = (MiIdentifier)columnWidget.getData(McKeyConstants.COLUMN_ID_KEY);
			if( column != null ) {
				final MiOpt<MiTableWidgetModel> model = this.getModel();
				return model.isDefined() && model.get().isColumnSelected(column);
			}
		}
		return false;
	}

	public void resetSelection() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() && model.get().hasSelection() ) {
			model.get().resetSelection();
		}
	}

	public String getSelectionAsString() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			return model.get().getSelection();
		}
		return "";
	}

	/**
	 * Height of an empty string in the display's font plus 2 pixels above and below; the GC is
	 * disposed before returning.
	 */
	private int getDefaultItemHeight() {
		final GC gc = new GC(this.grid.getDisplay());
		final int itemHeight = 2 + gc.stringExtent("").y + 2;
		gc.dispose();
		return itemHeight;
	}

	@Override
	protected void internalInitializeTree(final Control tree) {
		this.createChildren(tree);
		// Restores the expansion of records that are marked expanded right after the tree items
		// are built.
		this.updateTreeState();
	}

	public boolean isClosedEditable() {
		return this.isClosedEditable;
	}

	public boolean isMoveRowAllowed(final MiIdentifier source, final MiIdentifier dest) {
		return this.getModel().isDefined() && this.getModel().get().isMoveRowAllowed(source, dest);
	}

	/**
	 * The editor counts as active only while it is visible and focused; a hidden or unfocused
	 * editor lets F2 and selection mode act on the grid.
	 */
	public boolean isCellEditorActive() {
		return this.editor != null && this.editor.isVisible() && this.editor.isFocused();
	}

	/**
	 * After the normal refresh, expansion is restored from the records, column spans are reapplied
	 * and visible rows are re-measured if the row-height mode needs it. Closed-editable mode is
	 * cleared first.
	 */
	@Override
	public void refresh() {
		this.isClosedEditable = false;
		super.refresh();
		this.updateTreeState();
		this.updateCellColumnSpan();
		this.recalculateRowsHeight(false);
	}

	/**
	 * Walks the grid's top-level items and, for each expanded record with children, expands it and
	 * then its expanded descendants; collapsed records stop the walk, so their expanded children
	 * are left alone.
	 */
	private void updateTreeState() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( !model.isDefined() || !model.get().isTree() ) {
			return;
		}
		for( final Item item : this.getControl().getItems() ) {
			if( !item.isDisposed() ) {
				final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)item.getData();
				if( record != null && record.hasChildren() ) {
					if( record.isExpanded() ) {
						this.setExpandedState(record, true);
						this.updateExpandForChildren(record);
					}
				}
			}
		}
	}

	/**
	 * Applies the model's column spans to grid items. Cells without an entry default to 0 and are
	 * skipped; rows without an item and columns without an index are skipped too. Example: a span
	 * of 2 for a cell whose column index is 3 calls setColumnSpan(3, 2) on that row's item.
	 */
	private void updateCellColumnSpan() {
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( !model.isDefined() ) {
			return;
		}
		final MiMap<MiTableCell, Integer> cellsColumnSpan = model.get().getCellsColumnSpan();
		if( cellsColumnSpan.isEmpty() ) {
			return;
		}
		for( final MiTableWidgetRecord record : model.get().getRecords() ) {
			final MiIdentifier rowId = record.getRowId().getId();
			final MiOpt<GridItem> item = this.getControl().getItem(rowId);
			if( item.isDefined() ) {
				for( final GridColumn column : this.getControl().getDisplayOrderedColumns() ) {
					final MiIdentifier columnId = (MiIdentifier)column.getData(McKeyConstants.COLUMN_ID_KEY);
					final MiOpt<Integer> columnIndex = this.getControl().getColumnIndex(columnId);
					if( columnIndex.isDefined() ) {
						final Integer span = (Integer)cellsColumnSpan.getElseTS(new McCell(rowId, columnId), 0);
						if( span > 0 ) {
							item.get().setColumnSpan((int)columnIndex.get(), span.intValue());
						}
					}
				}
			}
		}
	}

	private void updateExpandForChildren(final MiTableWidgetRecord<?> record) {
		if( record.hasChildren() ) {
			for( final MiTableWidgetRecord<?> child : record.getChildren() ) {
				if( child.isExpanded() ) {
					this.setExpandedState(child, true);
					this.updateExpandForChildren(child);
				}
			}
		}
	}

	/**
	 * Always recalculates the header and re-places the editor; rows are re-measured only when the
	 * viewer mode needs it or force is set, and only the visible range. Example: 100 items, 20
	 * visible rows, top index 90 gives an array of 20 holding items 90 to 99, with the last 10
	 * slots left null.
	 */
	public void recalculateRowsHeight(final boolean force) {
		this.getGrid().recalculateHeader();
		if( (this.viewerModeFactory.isNeedToRecalculateRows() || force) && !this.getControl().isDisposed() ) {
			final GridItem[] items = this.grid.getItems();
			final int visibleRowsCount = Math.min(this.grid.getVisibleRowsCount(), items.length);
			if( visibleRowsCount > 0 ) {
				final GridItem[] vis = new GridItem[visibleRowsCount];
				final int topIndex = this.grid.getTopIndex();
				System.arraycopy(items, topIndex, vis, 0, Math.min(items.length - topIndex, visibleRowsCount));
				this.doRecalculateRowsHeight(vis);
			}
		}
		this.layoutEditor();
	}

	/**
	 * Re-measures only the given items, without recalculating the header or moving the editor.
	 */
	public void recalculateRowsHeight(final GridItem... items) {
		this.doRecalculateRowsHeight(items);
	}

	protected abstract void doRecalculateRowsHeight(final GridItem[] items);

	/**
	 * The row-height mode is applied before the superclass handles the new input, and selector
	 * visibility is updated after it. Column 0 is then marked as the tree column only when the new
	 * model is a tree.
	 */
	@Override
	public void inputChanged(final Object input, final Object oldInput) {
		final MiTableWidgetModel inputAsModel = (MiTableWidgetModel)input;
		this.initViewMode(inputAsModel);
		this.tableSelectors.inputChanged(inputAsModel, (MiTableWidgetModel)oldInput);
		super.inputChanged(input, oldInput);
		this.tableSelectors.updateVisibility();
		if( this.grid.getColumnCount() > 0 ) {
			this.grid.getColumn(McAbstractViewer.TREE_COLUMN_INDEX).setTree(this.isTree());
		}
	}

	/**
	 * Maps the model's row-height mode to the matching viewer mode; multiline modes take their
	 * line count from getRowHeight. A null model or an unmatched mode changes nothing.
	 */
	private void initViewMode(final MiTableWidgetModel tableModel) {
		if( tableModel != null ) {
			switch( tableModel.getRowHeightMode() ) {
				case SINGLE_LINE: {
					this.viewerModeFactory.applySingleLineHeight();
					break;
				}
				case FIT_TO_CONTENTS: {
					this.viewerModeFactory.applyAdaptiveHeight();
					break;
				}
				case ALL_MULTILINE: {
					final int lines = tableModel.getRowHeight();
					this.viewerModeFactory.applyFixedHeight(lines);
					break;
				}
				case SELECTED_MULTILINE: {
					final int lines = tableModel.getRowHeight();
					this.viewerModeFactory.applySelectedRowFizedHeight(lines);
					break;
				}
			}
		}
	}

	/**
	 * The viewer input is the table model; any other input, including null, yields an empty
	 * option, which every public query here checks.
	 */
	public MiOpt<MiTableWidgetModel> getModel() {
		MiOpt<MiTableWidgetModel> model = McOpt.none();
		final Object input = this.getInput();
		if( input instanceof MiTableWidgetModel ) {
			model = (MiOpt<MiTableWidgetModel>)McOpt.opt((MiTableWidgetModel)input);
		}
		return model;
	}

	/**
	 * Expansion is driven through the records and the model, so these JFace expand/collapse entry
	 * points do nothing.
	 */
	public void collapseAll() {
	}

	public void collapseToLevel(final Object elementOrTreePath, final int level) {
	}

	public void expandAll() {
	}

	/**
	 * Converts the numeric level with byNumber and expands through the model without arrow-key
	 * selection.
	 */
	public void expandToLevel(final int level) {
		if( this.isTree() ) {
			this.getModel().get().expandToLevel(MeTreeTableExpandLevel.byNumber(level), false);
		}
	}

	public void expandToLevel(final MeTreeTableExpandLevel level, final boolean isArrowKeysSelection) {
		if( this.isTree() ) {
			this.getModel().get().expandToLevel(level, isArrowKeysSelection);
		}
	}

	public boolean isTree() {
		return this.getModel().isDefined() && this.getModel().get().isTree();
	}

	public boolean isTotals() {
		return this.getModel().isDefined() && this.getModel().get().isTotals();
	}

	public boolean isMultiselectSearch() {
		return this.getModel().isDefined() && this.getModel().get().isMultiSelectSearch();
	}

	public void expandToLevel(final Object elementOrTreePath, final int level) {
	}

	/**
	 * Finds the item by the record's row index, sets its expansion and refreshes that record
	 * without updating labels; indices with no item are ignored.
	 */
	public void updateExpandedState(final int rowIndex, final boolean expanded) {
		final MiOpt<GridItem> itemPtr = this.getGridItem(rowIndex);
		if( itemPtr.isDefined() ) {
			final GridItem item = itemPtr.get();
			final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)item.getData();
			if( record != null ) {
				this.setExpandedState(record, expanded);
				this.refresh(record, false);
			}
		}
	}

	public void updateExpandedState(final MiList<Integer> rowsIndices, final boolean expanded) {
		for( final int row : rowsIndices ) {
			this.updateExpandedState(row, expanded);
		}
	}

	/**
	 * Expansion clicks are handled by the grid mouse and key listeners, so no tree listener is
	 * attached.
	 */
	@Override
	protected void addTreeListener(final Control control, final TreeListener listener) {
	}

	/**
	 * Returns child items for a grid item, root items for the grid itself, and null for any other
	 * widget.
	 */
	@Override
	protected Item[] getChildren(final Widget widget) {
		if( widget instanceof GridItem ) {
			return ((GridItem)widget).getItems();
		}
		if( widget instanceof McGrid ) {
			return ((McGrid)widget).getRootItems();
		}
		return null;
	}

	@Override
	protected boolean getExpanded(final Item item) {
		return ((GridItem)item).isExpanded();
	}

	@Override
	protected int getItemCount(final Control control) {
		return ((McGrid)control).getItemCount();
	}

	@Override
	protected int getItemCount(final Item item) {
		return ((GridItem)item).getItemCount();
	}

	@Override
	protected Item[] getItems(final Item item) {
		return ((GridItem)item).getItems();
	}

	@Override
	protected Item getParentItem(final Item item) {
		return ((GridItem)item).getParentItem();
	}

	@Override
	protected Item getItemAt(final Point point) {
		return this.grid.getItem(point);
	}

	/**
	 * Linear search over all grid items for the one whose record has this row index; items without
	 * a record report -1 and never match.
	 */
	public MiOpt<GridItem> getGridItem(final int modelIndex) {
		GridItem result = null;
		for( final GridItem item : this.getGrid().getItems() ) {
			final int currRowIndex = this.getRowIndex(item);
			if( currRowIndex != -1 && currRowIndex == modelIndex ) {
				result = item;
				break;
			}
		}
		return McOpt.opt(result);
	}

	/**
	 * Returns -1 for a null or disposed item or one without a record.
	 */
	public int getRowIndex(final GridItem item) {
		int rowIndex = -1;
		if( item != null && !item.isDisposed() ) {
			final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)item.getData();
			if( record != null ) {
				rowIndex = record.getRowIndex();
			}
		}
		return rowIndex;
	}

	/**
	 * The JFace selection setters below do nothing, since selection is kept in the model and
	 * records.
	 */
	@Override
	protected Item[] getSelection(final Control control) {
		return ((McGrid)control).getSelection();
	}

	/**
	 * Copies the record's expansion flag to the grid item before the normal label update.
	 */
	@Override
	protected void doUpdateItem(final Item item, final Object element) {
		final MiTableWidgetRecord<?> record = (MiTableWidgetRecord<?>)element;
		if( record != null ) {
			((GridItem)item).setExpanded(record.isExpanded());
		}
		super.doUpdateItem(item, element);
	}

	/**
	 * Child rows are created under the parent's row; the cached row wrapper is read at once,
	 * before another call can repoint it.
	 */
	@Override
	protected GridItem newItem(final Widget parent, final int style, final int index) {
		GridItem item;
		if( parent instanceof GridItem ) {
			item = (GridItem)this.createNewRowPart(this.getViewerRowFromItem(parent), style, index).getItem();
		} else {
			item = (GridItem)this.createNewRowPart(null, style, index).getItem();
		}
		return item;
	}

	/**
	 * A non-negative index inserts the item at that position, otherwise it is appended; child
	 * items are created with style 0, root items with the given style.
	 */
	private ViewerRow createNewRowPart(final ViewerRow parent, final int style, final int rowIndex) {
		if( parent == null ) {
			if( rowIndex >= 0 ) {
				return this.getViewerRowFromItem(new GridItem(this.grid, style, rowIndex));
			}
			return this.getViewerRowFromItem(new GridItem(this.grid, style));
		} else {
			if( rowIndex >= 0 ) {
				return this.getViewerRowFromItem(new GridItem((GridItem)parent.getItem(), 0, rowIndex));
			}
			return this.getViewerRowFromItem(new GridItem((GridItem)parent.getItem(), 0));
		}
	}

	public ViewerRow getViewerRowFromItem(final Widget item) {
		if( this.cachedRow == null ) {
			this.cachedRow = new GridViewerRow((GridItem)item);
		} else {
			this.cachedRow.setItem((GridItem)item);
		}
		return this.cachedRow;
	}

	/**
	 * Index 0 always passes the range test and other indices must be below the column count. With
	 * no columns the grid itself owns the labels, so index 0 returns the grid.
	 */
	@Override
	protected Widget getColumnViewerOwner(final int columnIndex) {
		if( columnIndex >= 0 && (columnIndex <= 0 || columnIndex < this.grid.getColumnCount()) ) {
			if( this.grid.getColumnCount() == 0 ) {
				return this.grid;
			}
			return this.grid.getColumn(columnIndex);
		}
		return null;
	}

	@Override
	protected int doGetColumnCount() {
		return this.grid.getColumnCount();
	}

	@Override
	protected void removeAll(final Control control) {
		((McGrid)control).removeAll();
	}

	@Override
	protected void setExpanded(final Item item, final boolean expand) {
		((GridItem)item).setExpanded(expand);
	}

	@Override
	protected void setSelection(final List items) {
	}

	@Override
	public void setSelection(final ISelection selection, final boolean reveal) {
	}

	@Override
	protected void setSelectionToWidget(final List v, final boolean reveal) {
	}

	@Override
	protected void setSelectionToWidget(final ISelection selection, final boolean reveal) {
	}

	@Override
	public void setSelection(final ISelection selection) {
	}

	@Override
	protected void showItem(final Item item) {
		this.grid.showItem((GridItem)item);
	}

	@Override
	public McGrid getControl() {
		return this.grid;
	}

	public McGrid getGrid() {
		return this.getControl();
	}

	public McTableSelectors getTableSelectors() {
		return this.tableSelectors;
	}

	/**
	 * Returns an undefined identifier when there is no model.
	 */
	public MiIdentifier getCurrentRow() {
		MiIdentifier currentRow = McIdentifier.undefined();
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			final MiTableWidgetModel miModel = model.get();
			final MiTableCell cc = miModel.getCurrentCell();
			currentRow = cc.getRow();
		}
		return currentRow;
	}

	public MiIdentifier getCurrentColumn() {
		MiIdentifier currentColumn = McIdentifier.undefined();
		final MiOpt<MiTableWidgetModel> model = this.getModel();
		if( model.isDefined() ) {
			final MiTableWidgetModel miModel = model.get();
			final MiTableCell cc = miModel.getCurrentCell();
			currentColumn = cc.getColumn();
		}
		return currentColumn;
	}

	/**
	 * Shows the current cell; when its row has no item but the column exists, only the column is
	 * scrolled into view. The editor is then re-placed to follow the scroll.
	 */
	public void scrollToCurrentCell() {
		if( !this.grid.isDisposed() ) {
			final MiOpt<GridItem> item = this.grid.getItem(this.getCurrentRow());
			final MiOpt<GridColumn> column = this.grid.getColumn(this.getCurrentColumn());
			if( item.isDefined() && column.isDefined() ) {
				this.scrollToCell(item.get(), column.get());
			} else if( column.isDefined() ) {
				this.grid.showColumn(column.get());
			}
			this.layoutEditor();
		}
	}

	public void scrollToCurrentRow() {
		if( !this.grid.isDisposed() ) {
			final MiOpt<GridItem> item = this.grid.getItem(this.getCurrentRow());
			if( item.isDefined() ) {
				this.grid.showItem(item.get());
			}
			this.layoutEditor();
		}
	}

	public void scrollToCell(final MiTableCell cell) {
		if( cell != null && cell.isDefined() && !this.grid.isDisposed() ) {
			final MiOpt<GridItem> item = this.grid.getItem(cell.getRow());
			final MiOpt<GridColumn> column = this.grid.getColumn(cell.getColumn());
			if( item.isDefined() && column.isDefined() ) {
				this.scrollToCell(item.get(), column.get());
			}
		}
	}

	/**
	 * Only scrolls for a visible column and a live item whose record has a row index.
	 */
	private void scrollToCell(final GridItem item, final GridColumn column) {
		if( column != null && column.isVisible() && item != null && !item.isDisposed() && this.getRowIndex(item) != -1 ) {
			this.grid.showColumn(column);
			this.grid.showItem(item);
		}
	}

	/**
	 * Forwards a caret move to the current cell's model; no model, an undefined column or a
	 * missing cell model changes nothing.
	 */
	public void caretPositionInCurrentCellChanged() {
		final MiOpt<GridItem> currentItem = this.getGrid().getItem(this.getCurrentRow());
		final MiIdentifier currentColumn = this.getCurrentColumn();
		if( currentItem.isDefined() && currentColumn.isDefined() ) {
			final MiTableWidgetRecord<MiBasicWidgetModel> record = (MiTableWidgetRecord<MiBasicWidgetModel>)currentItem.get().getData();
			if( record != null ) {
				final MiOpt<MiBasicWidgetModel> cellModelOpt = record.getCellModel(currentColumn);
				if( cellModelOpt.isDefined() ) {
					final MiBasicWidgetModel cellModel = cellModelOpt.get();
					if( cellModel != null ) {
						cellModel.updateCaretPosition();
					}
				}
			}
		}
	}

	public abstract boolean isCurrentRow(final GridItem item);

	public void setTraverseMode(final MeTraverseMode mode) {
		if( this.getModel().isDefined() ) {
			this.getModel().get().setTraverseMode(mode);
		}
	}

	public int getFixedItemHeight() {
		return this.fixedItemHeight;
	}

	public void setFixedItemHeight(final int fixedItemHeight) {
		this.fixedItemHeight = fixedItemHeight;
	}

	/**
	 * Row height and text measuring below are delegated to the viewer mode chosen in initViewMode.
	 */
	public void applyRowHeight(final int lines) {
		this.viewerModeFactory.applyRowHeight(lines);
	}

	public int getTextLineCount(final TextLayout txtLayout, final GridItem item) {
		return this.viewerModeFactory.getTextLineCount(txtLayout, item);
	}

	public int getLineCountDiff(final int maxLineCount, final GridItem item) {
		return this.viewerModeFactory.getLineCountDiff(maxLineCount, item);
	}

	public String calculateItemText(final TextLayout txtLayout, final GridItem item, final String orgText, final boolean multiline, final boolean isCurrent) {
		return this.viewerModeFactory.calculateItemText(txtLayout, item, orgText, multiline, isCurrent);
	}

	/**
	 * Builds the table font from the theme table style, falling back to the system font name and
	 * height; bold sets 0x1 and italic 0x2 in the style bits.
	 */
	public Font getDefaultFont() {
		final MiWidgetStyle tableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		final String fontName = tableStyle.getFontName().getElse(McWidgetStyle.SYSTEM_FONT_NAME);
		final int fontHeight = tableStyle.getFontHeight().getElse(McWidgetStyle.SYSTEM_FONT_HEIGHT);
		int fontStyle = 0;
		if( tableStyle.isBold().getElse(false) ) {
			fontStyle |= 0x1;
		}
		if( tableStyle.isItalic().getElse(false) ) {
			fontStyle |= 0x2;
		}
		final McFontDescriptor fontDescriptor = new McFontDescriptor(fontName, fontHeight, fontStyle);
		return McResourceManager.getInstance().getFont(fontDescriptor);
	}

	/**
	 * Uses the theme table foreground when set, otherwise the system list foreground.
	 */
	public Color getDefaultForegroundColor() {
		if( McStyleManager.getInstance().getTheme().getTableStyle().getForegroundColor().isDefined() ) {
			final RGB rgb = McStyleManager.getInstance().getTheme().getTableStyle().getForegroundColor().get().asRGB();
			return McResourceManager.getInstance().getColor(rgb);
		}
		return this.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	/**
	 * Uses the style of the cell's model at that column index; without an item, record or widget
	 * model the style stays null and getFont falls back to the table style.
	 */
	public Font getCellFont(final GridItem item, final int column) {
		MiWidgetStyle widgetStyle = null;
		if( item != null ) {
			final MiTableWidgetRecord<?> tableRecord = (MiTableWidgetRecord<?>)item.getData();
			if( tableRecord != null ) {
				final MiOpt<?> cellModelOpt = tableRecord.getCellModel((MiIdentifier)item.getParent().getColumn(column).getData(McKeyConstants.COLUMN_ID_KEY));
				if( cellModelOpt.isDefined() && cellModelOpt.get() instanceof MiBasicWidgetModel ) {
					widgetStyle = ((MiBasicWidgetModel)cellModelOpt.get()).getWidgetStyle();
				}
			}
		}
		return this.getFont(widgetStyle);
	}

	/**
	 * Each font property comes from the cell style if defined, then from the theme table style,
	 * then from the system defaults. Example: a cell style with bold but no name or height, under
	 * a theme with name and height 10, gives the theme name, height 10 and bold. Bold or italic
	 * from the table style also applies when the cell style sets them false.
	 */
	public Font getFont(final MiWidgetStyle baseStyle) {
		String name = McWidgetStyle.SYSTEM_FONT_NAME;
		int height = McWidgetStyle.SYSTEM_FONT_HEIGHT;
		int style = 0;
		final McWidgetStyle.McBuilder styleBuilder = McWidgetStyle.McBuilder.newInstance();
		if( baseStyle != null ) {
			styleBuilder.apply(baseStyle);
		} else {
			final MiWidgetStyle tableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
			name = tableStyle.getFontName().getElse(name);
			height = tableStyle.getFontHeight().getElse(height);
			styleBuilder.apply(tableStyle);
		}
		final MiWidgetStyle cellStyle = styleBuilder.build();
		final MiWidgetStyle defaultTableStyle = McStyleManager.getInstance().getTheme().getTableStyle();
		if( cellStyle.getFontName().isDefined() ) {
			name = cellStyle.getFontName().get();
		} else if( defaultTableStyle.getFontName().isDefined() ) {
			name = defaultTableStyle.getFontName().get();
		}
		if( cellStyle.getFontHeight().isDefined() ) {
			height = cellStyle.getFontHeight().get();
		} else if( defaultTableStyle.getFontHeight().isDefined() ) {
			height = defaultTableStyle.getFontHeight().get();
		}
		if( cellStyle.isBold().isDefined() && cellStyle.isBold().get() ) {
			style |= 0x1;
		} else if( defaultTableStyle.isBold().isDefined() && defaultTableStyle.isBold().get() ) {
			style |= 0x1;
		}
		if( cellStyle.isItalic().isDefined() && cellStyle.isItalic().get() ) {
			style |= 0x2;
		} else if( defaultTableStyle.isItalic().isDefined() && defaultTableStyle.isItalic().get() ) {
			style |= 0x2;
		}
		final McFontDescriptor fontDescriptor = new McFontDescriptor(name, height, style);
		return McResourceManager.getInstance().getFont(fontDescriptor);
	}

	public void activateEditor() {
		if( this.editor != null ) {
			this.editor.activate();
		}
	}

	/**
	 * Selects all text in the editor only for an open editor model in a body cell with table
	 * focus; closed models and the search row are left as they are.
	 */
	public void selectTextInEditor() {
		if( this.getModel().isDefined() ) {
			final MiTableWidgetModel model = this.getModel().get();
			if( model.hasFocus() ) {
				final MiTableCell currentCell = model.getCurrentCell();
				final MiOpt<MiTableWidgetColumnModel> currentColumnModel = model.getColumnModel(currentCell.getColumn());
				if( currentColumnModel.isDefined() ) {
					final MiBasicWidgetModel editorModel = model.getEditorModel();
					if( editorModel != null && !editorModel.isClosed() ) {
						if( !model.isFocusInSearchRow() && this.editor != null ) {
							this.editor.selectAll();
						}
					}
				}
			}
		}
	}

	/**
	 * The redraw runs later on the UI thread, after the shell event, and is skipped if the grid
	 * was disposed in between.
	 */
	void updateGridOnFocusChange() {
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				if( !McAbstractViewer.this.grid.isDisposed() ) {
					McAbstractViewer.this.redrawCurrentRow();
				}
			}
		});
	}

	/**
	 * Only the current row is repainted; nothing happens when it has no grid item.
	 */
	void redrawCurrentRow() {
		final MiOpt<GridItem> item = this.grid.getItem(this.getCurrentRow());
		if( item.isDefined() ) {
			this.grid.redrawItems(new GridItem[] { item.get() });
		}
	}

}
