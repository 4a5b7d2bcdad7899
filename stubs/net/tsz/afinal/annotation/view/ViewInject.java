// Small stand-in for the afinal library's @ViewInject (net.tsz.afinal), written for this app.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a view field that FinalActivity.initInjectedView fills with findViewById(id). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
