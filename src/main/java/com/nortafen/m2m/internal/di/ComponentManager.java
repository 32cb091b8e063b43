package com.nortafen.m2m.internal.di;

import android.content.Context;

import com.nortafen.m2m.internal.di.components.AppComponent;
import com.nortafen.m2m.internal.di.components.DaggerAppComponent;
import com.nortafen.m2m.internal.di.modules.AppModule;

/**
 * Manages creation and storing the instance of AppComponent
 */
public class ComponentManager {

	public static ComponentManager instance = new ComponentManager();

	public AppComponent appComponent;

	/**
	 * Creates app component (if needed)
	 *
	 * @param context to be passed to {@link AppModule}
	 */
	public AppComponent getAppComponent(Context context) {
		if (appComponent != null) {
			return appComponent;
		}

		// With no component yet and a null context, nothing is built and null is returned. The
		// application context is passed on, so the component never holds the caller's own context.
		if (context != null) {
			appComponent = DaggerAppComponent.builder()
					.appModule(new AppModule(context.getApplicationContext()))
					.build();
		}

		return appComponent;
	}

	/**
	 * Returns app component if it was initialized
	 */
	public AppComponent getAppComponent() {
		return appComponent;
	}

	/**
	 * Removes app component.
	 */
	public void clearAppComponent() {
		appComponent = null;
	}
}
