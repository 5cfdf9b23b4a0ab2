/*
 * Holds shared default values: boxed false, true and zero, an empty string, an empty map and list,
 * and empty arrays.
 */
package com.prilavo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A class used to share public, static defined dummy classes.
 */
public class Dummies {

    /**
     * new Boolean makes distinct instances, not Boolean.FALSE or TRUE, so compare with equals
     * rather than ==.
     */
    public final static Boolean BOOLEAN_0 = new Boolean(false);
    public final static Boolean BOOLEAN_1 = new Boolean(true);
	
	public final static String STR_EMPTY = "";

	public final static Map MAP_EMPTY = new HashMap();
	public final static Collection COLLECTION_EMPTY = new ArrayList();
	
	public final static String[] ASTR_EMPTY = new String[0];
	public final static Byte[]	ABYTE_EMPTY = new Byte[0];
	
    public final static Integer INTEGER_0 = new Integer( 0 );

}
