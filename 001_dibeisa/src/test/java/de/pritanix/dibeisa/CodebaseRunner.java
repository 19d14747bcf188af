package de.pritanix.dibeisa;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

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

	/** The class path's entries, as Bootstrap's codebase lists them. */
	static List<URL> classPath() throws Exception {
		List<URL> urls = new ArrayList<>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		return urls;
	}

	private static ClassLoader codebase() throws Exception {
		return new URLClassLoader(classPath().toArray(new URL[0]), CodebaseRunner.class.getClassLoader()) {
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
