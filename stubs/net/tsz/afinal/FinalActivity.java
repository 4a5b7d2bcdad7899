// Small stand-in for the afinal library's FinalActivity (net.tsz.afinal), written for this app:
// only the view injection the app uses.
package net.tsz.afinal;

import java.lang.reflect.Field;

import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	/** Fills every @ViewInject field of target (inherited ones too) with root.findViewById(id). */
	public static void initInjectedView(Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				try {
					f.setAccessible(true);
					f.set(target, root.findViewById(vi.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
