package de.pritanix.dibeisa;

import de.pritanix.rmi.RMIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Starter class.
 * <ul>
 *  <li> reads 'dibeisa.properties' and keeps a local copy of it, </li>
 *  <li> compares the library versions of the server and the local copy, </li>
 *  <li> creates the resource and starts the application. </li>
 * </ul>
 */
public final class Test {

    private static boolean refreshLibs = true;      // local libs shall be refreshed from server. it is true by default
    private static boolean resourcesAreLocal = true;
    private static String[] libNames;               // java-libs to be used
    private static File home;                       // home directory, where local libs and config-files are
    private static URLClassLoader dibeisaClassLoader; // the class loader that loaded Test.class
    private static Object rsc;                       // the resource, created reflectively

    /**
     * Reads 'dibeisa.properties' via the class loader of Test.class, stores a copy of it
     * in the local home directory and determines from the version numbers whether the
     * libraries have to be refreshed.
     */
    private static void loadProperties()
        throws IOException {

        Properties props = new Properties();

        // load properties file from server
        URL propUrl = Test.class.getClassLoader().getResource("dibeisa.properties");
        // The properties come from the class loader that loaded Test, so the server copy is the
        // one read first.
        if(propUrl != null)
            System.out.println("'dibeisa.properties' found at "+propUrl);

        System.out.println("reading 'dibeisa.properties' at "+propUrl);
        InputStream propsIn = Test.class.getClassLoader().getResourceAsStream("dibeisa.properties");
        try{ props.load(propsIn); }finally{ if(propsIn != null) propsIn.close(); }

        // load properties file from local archive
        // 1. establish the local home-dir., if not exisitng, create it.
        home = new File(System.getProperty("java.io.tmpdir"), "dibeisahome");
        System.out.println("local home directory is "+home);
        home.mkdirs();                                                                  // create, if not existing
        File propFile = new File(home, "dibeisa.properties");
        // 2. now take the local copy: read it, update it
        Properties localP = new Properties();
        try{
            System.out.println("going to read local copy of 'dibeisa.properties' at "+propFile);
            // If the local copy is missing, localP stays empty and the local versions default to
            // 0.
            FileInputStream in = new FileInputStream(propFile);
            try{ localP.load(in); }finally{ in.close(); }
        }catch(IOException e){
            System.out.println("local copy not available");
            e.printStackTrace();
        }
        try{
            System.out.println("going to update local copy of 'dibeisa.properties' at "+propFile);
            // The local copy is overwritten only after it has been read, so the comparison below
            // uses the old local versions against the new server ones.
            FileOutputStream out = new FileOutputStream(propFile);
            try{ props.store(out, null); }finally{ out.close(); }
        }catch(IOException e){
            System.out.println("update failed");
            e.printStackTrace();
        }

        int srvLibVer; int srvRscVer;
        try{
            // Missing or unreadable server versions count as 1 and local ones as 0, so a first run
            // without a local copy always refreshes.
            srvLibVer = Integer.parseInt(props.getProperty("dibeisalibsVersion", "1"));
            srvRscVer = Integer.parseInt(props.getProperty("resourceVersion", "1"));
        }catch(Exception e){
            srvLibVer = 1; srvRscVer = 1;
        }
        int clLibVer;
        try{
            clLibVer = Integer.parseInt(localP.getProperty("dibeisalibsVersion", "0"));
            int clRscVer = Integer.parseInt(localP.getProperty("resourceVersion", "0"));
        }catch(Exception e){
            clLibVer = 0; int clRscVer = 0;
        }
        // The two flags are always opposites. For example, server 3 and local 2 give refreshLibs
        // true and resourcesAreLocal false.
        refreshLibs = srvLibVer > clLibVer;
        resourcesAreLocal = srvLibVer <= clLibVer;
        // Library names may be separated by space, semicolon or comma.
        StringTokenizer ts = new StringTokenizer(
            props.getProperty("dibeisaLibs", "dibeisawww.jar;dibeisalibs.jar"), " ;,");
        libNames = new String[ts.countTokens()];
        for(int i=0; i<libNames.length; ++i){
            libNames[i] = ts.nextToken();
            System.out.println("using java-library "+libNames[i]);
        }
    }

    /**
     * Checks whether the library is available in the local archive with the size
     * reported by the network; otherwise opens a stream to the network library.
     */
    private static void loadLibrary(String libName)
        throws IOException {

        if(!(Test.class.getClassLoader() instanceof URLClassLoader))
            throw new IOException("Test.class has to be loaded by an instance of URLClassLoader!");
        URL libURL = Test.class.getClassLoader().getResource(libName);
        // getContentLength gives -1 when the size is unknown. In that case available() is used,
        // which can report less than the full size.
        int libSize = libURL.openConnection().getContentLength();
        if(libSize<0)
            libSize = libURL.openConnection().getInputStream().available();
        System.out.println("size of java-library '"+libName+"': "+libSize);

        File lib = new File(home, libName);
        lib.createNewFile();                                   // create, if not exists
        RandomAccessFile libFile = new RandomAccessFile(lib, "rw");
        // The local file is reused only when no refresh is due and its length equals the reported
        // size.
        if(!refreshLibs && libFile.length()==libSize){
            libFile.close();
            System.out.println("library '"+libName+"' is locally available at "+lib);
        }else{
            libURL.openConnection().getInputStream();
            System.out.println("library '"+libName+"' is going to be loaded from "+libURL);
        }
    }

    /**
     * Load all .jar libraries
     * @pre   getClassLoader() should be an URLClassLoader, where Test.class is loaded by.
     */
    private static void loadLibraries()
        throws IOException{
        for(int i=0; i<libNames.length; ++i)
            loadLibrary(libNames[i]);
    }

    public static void init()
        throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
               InvocationTargetException, InstantiationException,
               RMIException, SQLException{

        // Throws ClassCastException unless Test was loaded by a URLClassLoader.
        dibeisaClassLoader = (URLClassLoader)Test.class.getClassLoader();

        // Must run before the Resource is built, because that constructor receives
        // resourcesAreLocal.
        loadProperties();

        Class c = dibeisaClassLoader.loadClass("de.pritanix.dibeisa.Resource");                      // load this Class via the own classLoader
        Constructor co = c.getConstructor(new Class[]{boolean.class});
        rsc = co.newInstance(new Object[]{new Boolean(resourcesAreLocal)});

    }

    public static void main(String[] args){

        try{

            init();

            Class c = dibeisaClassLoader.loadClass("de.pritanix.dibeisa.DibEisaAppli");
            // start must be a static method taking Object, because it is invoked with a null
            // target.
            Class p = dibeisaClassLoader.loadClass("java.lang.Object");
            Method m = c.getMethod("start", new Class[]{p});

            m.invoke(null, new Object[]{rsc});
        }catch(Throwable t){
            t.printStackTrace();

            // Any failure during startup ends the VM with a non-zero status.
            System.exit(1);
        }
    }
}
