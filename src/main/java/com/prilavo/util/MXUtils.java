package com.prilavo.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

public class MXUtils {

	/**
	 * Dynamically creates an object of type defined by {@link Class} cls, using
	 * a constructor that takes a single argument.
	 * 
	 * @param cls
	 * 		The type of object to create
	 * @param classArg
	 * 		The class of the argument passed to the constructor of cls
	 * @param objArg
	 * 		The object to pass to the constructor of cls
	 * @return
	 * 		The newly created object
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object createObject( Class cls, Class classArg, Object objArg) 
			throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Class[] acl = new Class[1];
		Object[] argmap = new Object[1];
		acl[0] = classArg;
		argmap[0] = objArg;
		return createObject(cls, acl, argmap);
	}
	
	/**
	 * Dynamically creates an object of type defined by {@link Class} cls, using
	 * the constructor matching the given argument classes.
	 * 
	 * @param cls
	 * 		The type of object to create
	 * @param aclassArgs
	 * 		The array of classes of the arguments passed to the constructor of cls
	 * @param aobjArgs
	 * 		The array of objects to pass to the constructor of cls
	 * @return
	 * 		The newly created object
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object createObject( Class cls, Class[] aclassArgs, Object[] aobjArgs ) 
			throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		try {
			// Only public constructors are found. newInstance unboxes and widens the argument
			// values, but the lookup types must match exactly.
			Constructor constructor = cls.getConstructor(aclassArgs);
			return constructor.newInstance( aobjArgs );
		} catch (NoSuchMethodException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + cls.getName(), e);
			throw e;
		} catch (InstantiationException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + cls.getName(), e);
			throw e;
		} catch (IllegalAccessException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + cls.getName(), e);
			throw e;
		} catch (IllegalArgumentException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + cls.getName(), e);
			throw e;
		} catch (InvocationTargetException e) {
			// This wraps whatever the constructor itself threw; getCause() returns it.
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + cls.getName(), e);
			throw e;
		}
	}

	/**
	 * Dynamically creates an object of type defined by String strClassName, using
	 * the constructor matching the given argument classes.
	 * 
	 * @param strClassName
	 * 		The type of object to create
	 * @param aclassArgs
	 * 		The array of classes of the arguments passed to the constructor
	 * @param aobjArgs
	 * 		The array of objects to pass to the constructor
	 * @return
	 * 		The newly created object
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object createObject( String strClassName, Class[] aclassArgs, Object[] aobjArgs ) 
			throws ClassNotFoundException, NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		try {
			Class classDst;
			// Loads through the class loader that loaded MXUtils and runs the class's static
			// initialisers.
			classDst = Class.forName(strClassName);
			return MXUtils.createObject(classDst,aclassArgs, aobjArgs);
		} catch (ClassNotFoundException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + strClassName, e);
			throw e;
		}
	}

	/**
	 * Dynamically creates an object, using the Class name. So for example 
	 * passing in java.util.ArrayList will result in a
	 * java.util.ArrayList object created. 
	 * 
	 * @param strClassName
	 * 		full name of class to create. Example: java.util.ArrayList
	 * @return
	 * 		the newly created object
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	static public Object createObject(String strClassName) throws ClassNotFoundException, SecurityException, InstantiationException, IllegalAccessException {
		Class classDefinition;
		Object object = null;

		try {
			// Needs a public no-argument constructor. Class.newInstance rethrows whatever that
			// constructor throws, checked or not, without wrapping.
			classDefinition = Class.forName(strClassName);
			object = classDefinition.newInstance();
		} catch(InstantiationException e) { 
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + strClassName + " - " + e.getMessage());
			throw e;
		} catch(IllegalAccessException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + strClassName + " - " + e.getMessage());
			throw e;
		} catch(ClassNotFoundException e) {
			Logger.getLogger(MXUtils.class).error("Err: MXUtils.createObject() threw an exception while dynamically trying to create " + strClassName + " - " + e.getMessage());
			throw e;
		}
		return object;
	}

	
}
