/*
 * A cell address made of a row and a column identifier. It is usable as a map or set key because
 * equals and hashCode both come from the pair. The shared undefined cell pairs the undefined row
 * with the undefined column.
 */
package com.zalralix.ui.table;

import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;

import java.util.Objects;

public final class McCell implements MiTableCell {
	private static final MiTableCell UNDEFINED = new McCell(McIdentifier.undefined(), McIdentifier.undefined());

	private final MiIdentifier row;
	private final MiIdentifier column;

	public McCell(final MiIdentifier row, final MiIdentifier column) {
		this.row = row;
		this.column = column;
	}

	/** The cell with undefined row and column. */
	public static MiTableCell undefined() {
		return UNDEFINED;
	}

	@Override
	public MiIdentifier getRow() {
		return row;
	}

	@Override
	public MiIdentifier getColumn() {
		return column;
	}

	@Override
	public boolean isDefined() {
		// False if either part is undefined, so a cell with a defined row but an undefined column
		// counts as undefined.
		return row.isDefined() && column.isDefined();
	}

	@Override
	public boolean equals(final Object obj) {
		// Only McCell instances can be equal; another MiTableCell implementation with the same ids
		// is not.
		if(!(obj instanceof McCell)) {
			return false;
		}
		final McCell other = (McCell)obj;
		// Each part compares with its own equals. For McIdentifier that is identity, so two cells
		// are equal only when they hold the same identifier objects.
		return Objects.equals(row, other.row) && Objects.equals(column, other.column);
	}

	@Override
	public int hashCode() {
		return Objects.hash(row, column);
	}

	@Override
	public String toString() {
		return "McCell[row=" + row + ", column=" + column + "]";
	}
}
