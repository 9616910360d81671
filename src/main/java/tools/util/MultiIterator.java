/*
 * Wraps an Enumeration in a next-then-present protocol. next only checks whether more elements
 * remain, and the element is taken on the first present after it. Later present calls return that
 * same element.
 */
package tools.util;

import java.util.Enumeration;

public class MultiIterator {
	 
    private Enumeration m_enum = null;
    private boolean m_next = false;
    private Object m_present = null;

    public MultiIterator(Enumeration ngEnum) {
        m_enum = ngEnum;
    }		

    public boolean next() {        
    	m_next = true;    	    	
        return m_enum.hasMoreElements();
    }

    public Object present() {
    	if ( m_next ) {
            m_present = m_enum.nextElement();
    		m_next = false;
        }
    	return m_present;
    }

}
