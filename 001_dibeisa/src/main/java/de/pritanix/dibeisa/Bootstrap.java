package de.pritanix.dibeisa;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.util.StringTokenizer;

/**
 * Kleines Bootstrap, um aus einem uebergebenen codebase eine bestimmte main-Methode aufzurufen. Als ersten Parameter
 * in der Liste der Argumente wird die zu rufende Klasse uebergeben. Alle weiteren Parameter dienen als Argument fuer die
 * main-Methode. Wichtig ist, dass als Property-Name <code>dibeisa.codebase</code> diejenigen Jars aufgefuehrt werden, in
 * denen sich Hauptklasse plus Referenzklassen befinden.
 */
public class Bootstrap
{
    public Bootstrap(final String cls, final String[] args)
        throws
        Throwable
    {
        // SecurityManager setzen, der keine Pruefung vornimmt:
        try
        {
            System.setSecurityManager(new SecurityManager()
            {
                // Every permission check passes, so the started application runs without restrictions.
                public synchronized void checkPermission(Permission perm)
                {
                    // alles erlaubt.
                }
            });
        }
        catch (UnsupportedOperationException e)
        {
            // A JDK that does not allow a security manager runs without one, which restricts nothing either.
        }

        // The property must be set. It is a space-separated URL list, e.g. "file:/a.jar
        // file:/b.jar" gives two URLs.
        String codebase = System.getProperty("dibeisa.codebase");
        StringTokenizer urlTokenizer = new StringTokenizer(codebase, " ");
        URL[] urls = new URL[urlTokenizer.countTokens()];

        int k=0;
        while(urlTokenizer.hasMoreTokens()) {
            String url = urlTokenizer.nextToken();
            // Each token must be a complete URL, otherwise MalformedURLException propagates.
            urls[k] = new URL(url);
            k++;
        }

        // nur den Platform-ClassLoader als parent benutzen (nicht den Klassenpfad des Launchers)
        URLClassLoader loader = URLClassLoader.newInstance(urls, ClassLoader.getPlatformClassLoader());
        System.out.println("starting '" + cls + "' from the following codebase:");
        urls = loader.getURLs();
        for (int i = 0; i < urls.length; i++)
        {
            System.out.println(urls[i].toExternalForm());
        }
        // With the platform loader as parent, the main class and its references come only from
        // the codebase jars and the platform modules, never from the launcher's class path.
        Class startClass = loader.loadClass(cls);
        // The String[] class is looked up once and cached.
        Method mainMethod = startClass.getMethod("main", stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")): stringArrayClass);
        // String-Array-Objekt als Argument erwartet:
        mainMethod.invoke(null, new Object[]{args});
    }

    public static void main(String[] args)
        throws
        Throwable
    {
        // Needs at least one argument. For ["x.Main", "-v"], "x.Main" is started with ["-v"].
        String[] params = new String[args.length-1];
        System.arraycopy(args, 1, params, 0, params.length);
        new Bootstrap(args[0], params);
    }

    /**
     * Laedt eine Klasse ueber ihren Namen.
     *
     * @param className Name der Klasse
     * @return die geladene Klasse
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an error that keeps the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class stringArrayClass;
}
