/*
 * Chooses renderer implementations from the current theme's modern flag, read again on every call,
 * so renderers created after a theme switch follow the new style. In modern style the SWT.FLAT bit
 * selects the flat variants before any other test.
 */
package com.zalralix.widgets.tabs;

import com.zalralix.ui.presentation.MePresentationPart;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;

import org.eclipse.swt.SWT;

public class RendererSelector {

	private boolean isModern() {
		return McTabsThemeManager.getInstance().getCurrentTheme().isModernTabStyle();
	}

	/**
	 * In modern style, the checks run in this order: FLAT gives flat, WORKSPACE_EDITOR gives
	 * workspace, any other part gives a view renderer for that part, and no part gives pane.
	 * Classic style ignores style and part.
	 */
	public ITabControlRenderer getTabControlRenderer(final TabControl tabControl, int style, MiOpt<MePresentationPart> presentationPart) {
		if (isModern()) {
			// flat (section) folder style bit
			boolean isSection = (style & SWT.FLAT) == SWT.FLAT;
			if (isSection) {
				return new ModernFlatTabControlRenderer(tabControl);
			} else if (presentationPart.isDefined()) {
				if (presentationPart.get() == MePresentationPart.WORKSPACE_EDITOR) {
					return new ModernWorkspaceTabControlRenderer(tabControl);
				} else {
					return new ModernViewTabControlRenderer(tabControl, presentationPart.get());
				}
			} else {
				return new ModernPaneTabControlRenderer(tabControl);
			}
		} else {
			return new TabControlRenderer();
		}
	}

	/**
	 * The top flag matters only for modern, non-flat panels.
	 */
	public ITabFolderPanelRenderer getTabFolderPanelRenderer(final TabFolderPanel tabFolderPanel, int style, boolean top) {
		if (isModern()) {
			boolean isSection = (style & SWT.FLAT) == SWT.FLAT;
			if (isSection) {
				return new ModernFlatTabFolderPanelRenderer();
			} else if (top) {
				return new ModernPaneTopTabFolderPanelRenderer();
			} else {
				return new ModernPaneTabFolderPanelRenderer();
			}
		} else {
			return new TabFolderPanelRenderer(tabFolderPanel);
		}
	}

	public ITabItemToolbarRenderer getTabItemToolbarRenderer() {
		if (isModern()) {
			return new ModernTabItemToolbarRenderer();
		} else {
			return new ClassicTabItemToolbarRenderer();
		}
	}

}
