/*
 * Holds the optional drawing properties McGenericButton uses for one state: border colors, a
 * two-part background gradient, a centered image, and a shape with its color. A Builder collects
 * them, all starting empty, and build copies its current values into an immutable style. The
 * button's paint listener reads each through the package-private getters and skips any left empty.
 */
package com.zalralix.widgets.ui;

import com.zalralix.ui.shapes.MiShapeRenderer;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.McGenericButton.McGenericButtonGradientSet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Style for a McGenericButton given a state of that button
 * 
 */
public final class McGenericButtonSingleStyle {
	public static class Builder implements MiBuilder<McGenericButtonSingleStyle> {
		private MiOpt<Color> borderInnerColor;
		private MiOpt<Color> borderOuterColor;
		private MiOpt<McGenericButtonGradientSet> buttonGradient;
		private MiOpt<Image> buttonImage;
		private MiOpt<MiShapeRenderer> buttonShape;
		private MiOpt<Color> shapeColor;

		/**
		 * With every property empty, a style built without setters paints nothing for its state.
		 */
		public Builder() {
			borderInnerColor = McOpt.none();
			borderOuterColor = McOpt.none();
			buttonGradient = McOpt.none();
			buttonImage = McOpt.none();
			buttonShape = McOpt.none();
			shapeColor = McOpt.none();
		}

		public Builder setBorderInnerColor(final Color color) {
			this.borderInnerColor = McOpt.<Color>opt(color);
			return this;
		}

		public Builder setBorderOuterColor(final Color color) {
			this.borderOuterColor = McOpt.<Color>opt(color);
			return this;

		}

		public Builder setGradient(final McGenericButtonGradientSet gradient) {
			this.buttonGradient = McOpt.<McGenericButtonGradientSet>opt(gradient);
			return this;

		}

		public Builder setImage(final Image image) {
			this.buttonImage = McOpt.<Image>opt(image);
			return this;

		}

		public Builder setShape(final MiShapeRenderer shape) {
			this.buttonShape = McOpt.<MiShapeRenderer>opt(shape);
			return this;

		}

		public Builder setShapeColor(final Color color) {
			this.shapeColor = McOpt.<Color>opt(color);
			return this;

		}

		/**
		 * The style keeps the builder's current references; later setter calls replace the
		 * builder's fields and leave built styles unchanged.
		 */
		@Override
		public McGenericButtonSingleStyle build() {
			return new McGenericButtonSingleStyle(this);
		}
	}

	private final MiOpt<Color> borderInnerColor;
	private final MiOpt<Color> borderOuterColor;
	private final MiOpt<McGenericButtonGradientSet> buttonGradient;
	private final MiOpt<Image> buttonImage;
	private final MiOpt<MiShapeRenderer> buttonShape;
	private final MiOpt<Color> shapeColor;

	private McGenericButtonSingleStyle(final Builder builder) {
		this.borderInnerColor = builder.borderInnerColor;
		this.borderOuterColor = builder.borderOuterColor;
		this.buttonGradient = builder.buttonGradient;
		this.buttonImage = builder.buttonImage;
		this.buttonShape = builder.buttonShape;
		this.shapeColor = builder.shapeColor;

	}

	/**
	 * Border colors are drawn only when the button has a border: outer as the edge frame, inner
	 * one pixel further in.
	 */
	MiOpt<Color> getBorderInnerColor() {
		return borderInnerColor;
	}

	MiOpt<Color> getBorderOuterColor() {
		return borderOuterColor;
	}

	MiOpt<McGenericButtonGradientSet> getGradient() {
		return buttonGradient;
	}

	MiOpt<Image> getImage() {
		return buttonImage;
	}

	MiOpt<MiShapeRenderer> getButtonShape() {
		return buttonShape;
	}

	/**
	 * The paint code calls get on this whenever a shape is set, so a style with a shape needs a
	 * shape color too.
	 */
	MiOpt<Color> getColor() {
		return shapeColor;
	}

}
