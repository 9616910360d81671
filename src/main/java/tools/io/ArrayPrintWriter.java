/*
 * Duplicates text output to several PrintWriters: every print, println, write, flush and close
 * override walks m_writers and repeats the call on each entry, in the order the writers were
 * added. The Writer given to the constructor becomes the first entry, and further writers join
 * through addWriter. The print, flush and close overrides discard any exception thrown while
 * looping. The println and write overrides let a runtime exception out, which ends the loop so
 * later writers miss that call.
 */
package tools.io;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * PrintWriter that forwards all output to every registered writer.
 */
public class ArrayPrintWriter extends java.io.PrintWriter {
 
	/**
	 * Targets of every call, in registration order; each loop casts its entries to PrintWriter, so
	 * only PrintWriters may be stored here.
	 */
	Vector m_writers = null;

public ArrayPrintWriter(Writer w) {

       // The base class keeps w as its own destination, but the overrides below send output only
       // through m_writers.
       super(w);
		m_writers = new Vector();
		// A Writer that is already a PrintWriter is registered as it is; any other Writer is
		// wrapped, and closing that wrapper through close() also closes w.
		addWriter(w instanceof PrintWriter ? (PrintWriter)w : new PrintWriter(w));
}

/**
 * There is no check for duplicates, so a writer added twice receives every call twice.
 */
public void addWriter(PrintWriter p)
{
	m_writers.add(p);
	
}
/**
 * Flushes each writer in turn; an exception from one ends the loop silently, and the writers after
 * it are not flushed.
 */
public void flush(){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).flush();
		
		}
	}
	catch (Exception e){}
}

/**
 * The first entry is or wraps the constructor's Writer, so that Writer is closed too; closed
 * writers stay in m_writers.
 */
public void close(){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).close();
		
		}
	}
	catch (Exception e){}
}

/**
 * Every print overload follows this pattern: repeat the call on each writer and swallow any
 * exception.
 */
public void print(boolean line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(char line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(char[] line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(double line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(float line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(int line){ 
	
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(long line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(Object line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void print(String line){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).print(line);
		
		}
	}
	catch (Exception e){}
}

public void println(){ 
	try
	{
		Enumeration el = m_writers.elements();
		while (el.hasMoreElements())
		{
	  		((PrintWriter)el.nextElement()).println();
		
		}
	}
	catch (Exception e){}
}

/**
 * The println overloads from here on have no try block, so an exception from one writer reaches
 * the caller and skips the writers after it.
 */
public void println(boolean x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(char x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(char[] x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(double x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(float x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(int x){ 
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(long x){
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	} 
}

public void println(Object x){ 
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

public void println(String x){ 
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).println(x);

	}
}

/**
 * The write overloads pass raw characters to each writer with no line handling.
 */
public void write(String x)	{ 
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).write(x);

	}
}

public void write(char[] x)	{ 
	
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).write(x);

	}
}

/**
 * off and len go unchanged to every writer.
 */
public void write(char[] buf, int off, int len)	{
 	
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).write(buf,off,len);

	} 
}
public void write(int x){
	
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).write(x);

	} 
}
public void write(String buf, int off, int len){
	
	Enumeration el = m_writers.elements();
	while (el.hasMoreElements())
	{
	  ((PrintWriter)el.nextElement()).write(buf,off,len);

	} 
}
}
