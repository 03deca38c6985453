/*
 * Produces native checkbox images by painting a real SWT checkbox in a shell placed off screen and
 * copying it into images whose background color is marked transparent. The constructor runs the
 * whole sequence in a fixed order: it builds the shell and checkbox, captures the unchecked and
 * checked open states, then disposes the color and the shell. Afterwards only the map of captured
 * images remains. Closed states are never captured.
 */
package com.zalralix.widgets.util.snapshots;

import com.zalralix.widgets.util.MiWidgetStyleManager;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class McSnapshotTaker implements MiSnapshotTaker {

	/**
	 * The map is filled with the two open states only and is returned as is to callers.
	 */
	private final Map<MiWidgetStyleManager.CheckBoxStatuses, Image> checkboxIcons = new EnumMap<MiWidgetStyleManager.CheckBoxStatuses, Image>(MiWidgetStyleManager.CheckBoxStatuses.class);
	private Shell shell;
	private Button checkbox;
	/**
	 * Negative coordinates move the shell away from the visible screen area while it is painted.
	 */
	protected static final int SHELL_POSITION = -1000;
	private static final int SHELL_SIZE = 100;
	// Background color that is marked as transparent in the checkbox snapshots
	private static final RGB RGB_TRANSPARENT = new RGB(0xde, 0xdf, 0xe0);
	/**
	 * The color is created in createShell and disposed in cleanup. takeSnapshot reads its RGB, so
	 * every capture has to finish before cleanup runs.
	 */
	private Color transparentColor;

	public McSnapshotTaker() {
		createShell();
		makeSnapshots();
		cleanup();
	}

	private void createShell() {

		shell = new Shell(SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
		shell.setLocation(SHELL_POSITION, SHELL_POSITION);
		shell.setSize(SHELL_SIZE, SHELL_SIZE);

		transparentColor = new Color(shell.getDisplay(), RGB_TRANSPARENT);

		shell.setBackground(transparentColor);

		// Two columns place the focus button and the snapshot checkbox side by side. Zero margin
		// height keeps the shell tight around them vertically.
		final GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		shell.setLayout(layout);

		// Takes the focus so the snapshot checkbox is drawn unfocused
		final Button focusedButton = new Button(shell, SWT.CHECK);

		checkbox = new Button(shell, SWT.CHECK);
		checkbox.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		checkbox.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 0, 0));
		checkbox.setBackground(transparentColor);

		// Showing and activating the shell lets the other button take focus, which keeps the
		// captured checkbox drawn without a focus ring.
		shell.setVisible(true);
		shell.setActive();
		focusedButton.setFocus();
	}

	private void makeSnapshots() {
		// The order matters: the unchecked state is captured first, then the selection is toggled
		// for the checked capture, and finally it is reset to unchecked.
		checkboxIcons.put(MiWidgetStyleManager.CheckBoxStatuses.UNCHECKED_OPEN, takeSnapshot(checkbox));
		checkbox.setSelection(true);
		checkboxIcons.put(MiWidgetStyleManager.CheckBoxStatuses.CHECKED_OPEN, takeSnapshot(checkbox));
		checkbox.setSelection(false);
	}

	private Image takeSnapshot(final Control control) {
		// Image(Device, Rectangle) uses only the width and height of the bounds, so the image
		// matches the control's size no matter where the control sits.
		final Image image = new Image(control.getDisplay(), control.getBounds());

		final GC gc = new GC(image);
		control.print(gc);
		gc.dispose();

		// The pixel data is copied out before the intermediate image is disposed. The returned
		// image is built from that copy and does not depend on the disposed one.
		final ImageData imageData = image.getImageData();
		image.dispose();
		// Pixels painted in the shell background color become transparent in the returned image.
		// On an indexed palette that lacks this color, getPixel throws instead.
		imageData.transparentPixel = imageData.palette.getPixel(transparentColor.getRGB());

		return new Image(control.getDisplay(), imageData);
	}

	private void cleanup() {
		// Disposing these does not affect the captured images, because each was rebuilt from its
		// own copied ImageData.
		transparentColor.dispose();
		shell.close();
		shell.dispose();
	}

	@Override
	public Map<MiWidgetStyleManager.CheckBoxStatuses, Image> getCheckboxImages() {
		return checkboxIcons;
	}

}
