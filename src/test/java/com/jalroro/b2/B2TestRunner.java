/*
 * Runs Robolectric tests with the default class loader configuration plus one excluded package.
 */
package com.jalroro.b2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps org.apache.http out of the sandbox, so that httpclient 4.5.14 and not the SDK jar's old
 * copy of some of its classes is used.
 */
public class B2TestRunner extends RobolectricTestRunner {
	public B2TestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that are not acquired are loaded from the test classpath outside the sandbox,
		// and the prefix also covers their subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}
}
