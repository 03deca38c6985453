package com.zalralix.ui.presentation;

/**
 * The workbench part a presentation tab belongs to; it picks the tab renderer.
 */
public enum MePresentationPart {
	WORKSPACE_EDITOR,
	MENU_VIEW,
	NOTIFICATIONS_VIEW
}
