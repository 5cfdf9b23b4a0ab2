package com.prilavo.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * InstallPaths is a singleton object. To use it, one must use the getInstance()
 * method to get an instance of the object. If you want the directories to be
 * relative to your class, then use the getInstance() method with the Class
 * argument passed in. The directories will now be relative to your class. If you
 * use the getInstance() method without any arguments passed in, then it will
 * default to being relative to this class, InstallPaths.
 * 
 */
public class InstallPaths {

	String m_strInstallDir = null;

	String m_strProjectDir = null;

	Logger m_logger;

	private static Map m_mapInstancesClass = new HashMap();

	private static Map m_mapInstancesPath = new HashMap();

	private InstallPaths() throws ClassNotFoundException {
		this(InstallPaths.class);
	}

	/**
	 * Takes the path as given; the prilavo.installdir property is not checked here.
	 */
	public InstallPaths(String strInstallPath) {
		m_logger = Logger.getLogger(com.prilavo.util.InstallPaths.class);
		m_strInstallDir = strInstallPath;
	}

	/**
	 * The prilavo.installdir system property wins. Otherwise the dir is derived from where cls's
	 * class file or jar was loaded.
	 */
	private InstallPaths(Class cls) {
		m_logger = Logger.getLogger(com.prilavo.util.InstallPaths.class);
		String strResource2Find = cls.getName();
		// Example: com.prilavo.util.InstallPaths gives /com/prilavo/util/InstallPaths.class.
		strResource2Find = '/' + strResource2Find.replace('.', '/') + ".class";

		m_strInstallDir = System.getProperty("prilavo.installdir");
		m_logger.info("prilavo.installdir = " + m_strInstallDir);

		if (m_strInstallDir == null) {
			System.out.println("Looking for resource: " + strResource2Find);
			
			//Obtain a URL to the class file. Next we have to use URLDecoder to 
			//get a path we can work with.
			URL url = cls.getResource(strResource2Find);
			// m_strInstallDir then stays null, and the path getters build strings that start with
			// "null".
			if (url == null) {
				m_logger.error("InstallPaths.class not found");
			} else {
				
				String strCodePath = "";
				try {
					// A '+' in the path is a plus, not an encoded space
				strCodePath = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
					m_logger.debug("InstallPaths constructor found resource: " + strCodePath);
				} catch (UnsupportedEncodingException e) {
					m_logger.error("InstallPaths constructor cuased error with URLDecode.decode() function - " + e.getMessage());
					// Returning here also leaves m_strInstallDir null.
					return;
				}

				//Remove the file name
				strCodePath = strCodePath.substring(0, strCodePath.length() - strResource2Find.length());

				//If we got here from a jar, then remove the jar file name and the trailing '!'
				if (strCodePath.charAt(strCodePath.length() - 1) == '!') {
					// A jar URL file such as file:/opt/app/lib/x.jar!/com/... becomes
					// file:/opt/app/lib/x.jar! after trimming the resource, then
					// file:/opt/app/lib.
					strCodePath = strCodePath.substring(0, strCodePath.lastIndexOf('/'));
				}
				
				// The length check leaves a bare "file:" untouched. Otherwise file:/opt/app/lib
				// becomes /opt/app/lib.
				if (strCodePath.startsWith("file:") && strCodePath.length() > 5)
					strCodePath = strCodePath.substring(5);

		        //Make sure we start at the correct char
		        if (File.separatorChar == '/') {
					if (strCodePath.indexOf("file:") == 0)
						strCodePath = strCodePath.substring(5);
		        } else if (File.separatorChar == '\\') {
					// On Windows, /C:/app/bin must lose its leading slash to become C:/app/bin.
					if (strCodePath.charAt(0) == '/')
						strCodePath = strCodePath.substring(1);
					else if (strCodePath.indexOf("file:/") == 0)
						strCodePath = strCodePath.substring(6);
		        }

				// Code under bin or lib means the install dir is the parent: /opt/app/lib becomes
				// /opt/app. This runs before separators are converted, so only '/' forms match.
				if (strCodePath.endsWith("/bin") || (strCodePath.endsWith("/lib"))) {
					strCodePath = strCodePath.substring(0, strCodePath.length()-4);
				}
				
				//If we are on Windows, then make sure we use '\'
				if (File.separatorChar != '/')
					strCodePath = strCodePath.replace('/', File.separatorChar);
				
				m_strInstallDir = strCodePath;
			}
		}
	}

	/**
	 * Gives paths relative to this class's own location.
	 */
	private static InstallPaths getInstance() {
		return getInstance(InstallPaths.class);
	}

	public static InstallPaths getInstance(Class cls) {
		InstallPaths instance = null;
		// One cached instance per Class. The temp dir is created only when the instance is first
		// built.
		if (!m_mapInstancesClass.containsKey(cls)) {
			instance = new InstallPaths(cls);
			m_mapInstancesClass.put(cls, instance);
			//Make sure we have a temp dir
			try {
				// A failed mkdirs returns false and is not logged; the catch only sees exceptions
				// such as SecurityException.
				new File(instance.getInstallTempPath()).mkdirs();
			} catch (Exception e) {
				Logger.getRootLogger().error("Unable to recreate temp dirs (if it is missing)");
			}	
		} else
			instance = (InstallPaths) m_mapInstancesClass.get(cls);

		return instance;
	}

	public static InstallPaths getInstance(String strInstallPath) {
		InstallPaths instance = null;
		// Kept in a separate map from the Class instances, so a path and a class that resolve to
		// the same dir still give two instances.
		if (!m_mapInstancesPath.containsKey(strInstallPath)) {
			instance = new InstallPaths(strInstallPath);
			m_mapInstancesPath.put(strInstallPath, instance);
			//Make sure we have a temp dir
			try {
				new File(instance.getInstallTempPath()).mkdirs();
			} catch (Exception e) {
				Logger.getRootLogger().error("Unable to recreate temp dirs (if it is missing)");
			}
		} else
			instance = (InstallPaths) m_mapInstancesPath.get(strInstallPath);

		return instance;
	}

	/**
	 * Return install path.
	 * 
	 * @return
	 * 		full install path
	 */
	public String getInstallPath() {
		return m_strInstallDir;
	}

	/**
	 * Return install path.
	 * 
	 * @return
	 * 		full install path, returned as a File
	 */
	public File getInstallFile() {
		return new File(m_strInstallDir);
	}
	
	/**
	 * @return path to the 'conf' dir
	 */
	public String getInstallConfigPath() {
		// Plain concatenation: /opt/app gives /opt/app/conf. The other getters follow the same
		// rule.
		return m_strInstallDir + File.separatorChar + "conf";
	}

	/**
	 * @return path to the 'help' dir
	 */
	public String getInstallHelpPath() {
		return m_strInstallDir + File.separatorChar + "help";
	}

	/**
	 * @return path to the 'bin' dir
	 */
	public String getInstallBinPath() {
		return m_strInstallDir + File.separatorChar + "bin";
	}

	/**
	 * @return path to the 'data' dir. That is, path where data files are
	 *		stored, files that the program will use.
	 */
	public String getInstallDataPath() {
		return m_strInstallDir + File.separatorChar + "data";
	}

	/**
	 * @return path to the 'export' dir
	 */
	public String getInstallExportPath() {
		return m_strInstallDir + File.separatorChar + "export";
	}

	/**
	 * @return path to the 'log' dir
	 */
	public String getInstallLogPath() {
		return m_strInstallDir + File.separatorChar + "log";
	}

	/**
	 * @return path to the 'temp' dir
	 */
	public String getInstallTempPath() {
		return m_strInstallDir + File.separatorChar + "temp";
	}

	/**
	 * Get the URL of a resource. If resourceName equals 
	 * /com/example/app/Resource.txt then the 
	 * URL returned will point to the actual resource.
	 * NOTE: If the resource can not be found, this method returns null.
	 * @param resourceName name of resource, the '/' character indicates root of classpath
	 * @return the URL to the resource, or null if not found
	 */
	public URL findResource(String resourceName) {
		// Relative names resolve against com/prilavo/util. A leading '/' starts at the classpath
		// root.
		Class clazz = getClass();
		URL resourceURL = clazz.getResource(resourceName);
		Logger.getRootLogger().log(Level.DEBUG, "URL to resource is [" + resourceURL + "]");
		return resourceURL;
	}	
	
}
