package com.prilavo.util;

public class Range {
    private Comparable m_min;
    private Comparable m_max;

    
    
    /**
     * Takes two Comparable objects as limits to the Range,
     * in any order.
     */
    public Range(Comparable limit1, Comparable limit2) {
        // Orders the limits so m_min <= m_max always holds. Equal limits give a range holding one
        // value.
        if (limit1.compareTo(limit2) > 0) {
            m_min = limit2; m_max = limit1;
        } else {
            m_min = limit1; m_max = limit2;
        }
    }

    
    
    /**
     * @param newMin the new minimum value of the range
     */
    public void setMin(Comparable newMin) {
        // Rejecting a minimum above the maximum keeps m_min <= m_max; a minimum equal to the
        // maximum is allowed.
        if (newMin.compareTo(m_max) > 0)
            throw new IllegalArgumentException("Attempt to set minimum greater than maximum");
        m_min = newMin;
    }
    
    
    
    /**
     * @param newMax the new maximum value of the range
     */
    public void setMax(Comparable newMax) {
        if (newMax.compareTo(m_min) < 0)
            throw new IllegalArgumentException("Attempt to set maximum less than maximum");
        m_max = newMax;
    }
    
    
    
    /**
     * @return the lower end of this range
     */
    public Comparable getMin() {
        return m_min;
    }
    
    
    
    /**
     * @return the upper end of this range
     */
    public Comparable getMax() {
        return m_max;
    }
    
    
    
    /**
     * @param obj
     * @return true if the Comparable argument lies within
     * this range.
     */
    public boolean includes(Comparable obj) {
        // Both ends are inclusive: Range(1, 5) includes 1 and 5 but not 6. obj must be comparable
        // with the limits, or compareTo may throw ClassCastException.
        if (obj.compareTo(m_min) < 0)
            return false;
        if (obj.compareTo(m_max) > 0)
            return false;
            
        return true;
    }
    
}
