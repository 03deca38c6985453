/*
 * Generic contract for widgets whose backing model can be replaced and read.
 */
package com.zalralix.widgets;

public interface MiHasModel<T> {

	public void setModel(T model);

	public T getModel();

}
