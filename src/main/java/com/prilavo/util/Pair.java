package com.prilavo.util;

/**
 * Holds two objects, either of which can be replaced after creation.
 */
public class Pair
{
    private Object m_objFirst;
    private Object m_objSecond;
	
    
    
    /**
     * Creates a pair of the two given objects
     */
    public Pair(
    	Object first,
		Object second)
    {
        m_objFirst = first;
        m_objSecond = second;
    }
    
    
    
    /**
     * @param objFirst the new value of the first object 
     */
    public void setFirst(Object objFirst)
    {
        m_objFirst = objFirst;
    }
    
    
    
    /**
     * @param objSecond the new value of the second object 
     */
    public void setSecond(Object objSecond)
    {
        m_objSecond = objSecond;
    }
    
    
    
    /**
     * @return the first element in the pair
     */
    public Object getFirst()
    {
        return m_objFirst;
    }
    
    
    
    /**
     * @return the second element in the pair
     */
    public Object getSecond()
    {
        return m_objSecond;
    }
    
    
    
    /**
     * @param obj
     * @return true if the parameter equals this object
     */
    public int hashCode()
    {
        // Equal pairs have equal elements, and so the same hash
        return m_objFirst.hashCode() * 31 + m_objSecond.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            // Objects that match can't be not equal
            return true;
        }
        
        // Each element is compared with its own equals, so both elements of this pair must be
        // non-null. Instances of Pair subclasses also pass this check.
        if (obj instanceof Pair)
        {
            // compare each element
            if ( m_objFirst.equals( ((Pair)obj).m_objFirst ) &&
                 m_objSecond.equals( ((Pair)obj).m_objSecond)
                )
            {
            	return true;
            }
            else
            {	
            	return false;
            }	
        }
        else
        {	
        	return false;
        }	
    }
    
    
    
    /**
     * @return the string form of the first element
     */
    public String toString()
    {
    	// Only the first element is shown, so pairs that differ only in the second print the same.
    	return m_objFirst.toString();	
    }
    
}
