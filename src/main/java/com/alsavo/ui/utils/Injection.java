/*
 * Walks the target's class and its superclasses, stopping before Object. For each @InjectByName
 * field it looks up an id resource with the field's name and assigns the view found under root.
 * The Activity form searches the window's decor view; the other form searches the given root,
 * using the root's context.
 */
package com.alsavo.ui.utils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * 把 @InjectByName 字段绑定到 id 名与字段名相同的 View; id 在运行时按名字查找
 */
public class Injection {

	public static void init(Activity target) {
		inject(target, target, target.getWindow().getDecorView());
	}

	public static void init(Object target, View root) {
		inject(target, root.getContext(), root);
	}

	private static void inject(Object target, Context context, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!field.isAnnotationPresent(InjectByName.class)) {
					continue;
				}
				// The field name must match the id name exactly: a field btn_ok binds to the id
				// btn_ok.
				int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
				View view = id == 0 ? null : root.findViewById(id);
				// A missing id or view is logged and skipped, and the field keeps its value.
				if (view == null) {
					Log.w("Injection", "no view " + field.getName() + " for " + c.getName());
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
