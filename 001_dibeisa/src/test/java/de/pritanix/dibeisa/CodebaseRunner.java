package de.pritanix.dibeisa;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Runs a test class as Bootstrap runs the program: its classes and the program's come from a
 * URLClassLoader over the class path (the program loads its resources through that loader).
 */
public class CodebaseRunner extends BlockJUnit4ClassRunner {

	public CodebaseRunner(Class<?> testClass) throws InitializationError, Exception {
		super(codebase().loadClass(testClass.getName()));
	}

	private static ClassLoader codebase() throws Exception {
		String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[paths.length];
		for (int k = 0; k < paths.length; k++) {
			urls[k] = new File(paths[k]).toURI().toURL();
		}
		return new URLClassLoader(urls, CodebaseRunner.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("de.pritanix.")) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return (c != null) ? c : findClass(name);
				}
			}
		};
	}
}
