/*
 * Implementers handle the module bar's two buttons, and neither callback takes arguments.
 */
package com.alsavo.commons.interfaces;

/** 主界面模块栏左右按钮的点击 */
public interface DDHomeEvent {
	void moduleLeftClick();

	void moduleRightClick();
}
