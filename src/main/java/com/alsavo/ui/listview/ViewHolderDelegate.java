/*
 * Supplies new rows; each row it returns must already have its holder view set.
 */
package com.alsavo.ui.listview;

/**
 * DataAdapter 需要新行时调用。
 */
public interface ViewHolderDelegate {
	ViewHolder getItemView();
}
