/*
 * Bounds a NameValuePairs table loosely: once it holds more than size entries, each put first
 * removes up to factor keys, in the order sortedKeys yields them.
 */
package tools.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashCache extends NameValuePairs implements Serializable {
	private static final long serialVersionUID = 6954319459044144843L;
	int size = 40;
	int factor = 5;
	
	public HashCache( ) { }

	public HashCache( int s , int f ) { 
		size = s;
		factor = f;
	}

	public HashCache( int s ) { 
		size = s;
	}
	
	public HashCache( Hashtable l ) { 
		super( l );
		size = l.size( );
	}

	public Object put( String n, Object v ) {
		return put( (Object) n, v );
	}

	public Object put( Object n, Object v ) {
		// Example with size 40 and factor 5: the put that finds 41 entries removes 5, leaving 36,
		// then adds its pair.
		if ( size() > size ) {
			synchronized (this) {
				Enumeration en = sortedKeys();
				for ( int ct=0; ct<factor && en.hasMoreElements(); ++ct ) {
					remove( en.nextElement() );
				}
			}
		}
		return super.put( n, v );
	}
}
