/*
 * Contract for parsers that are initialised, given a stream, then run.
 */
package com.selrano.noticias.parser;

import java.io.InputStream;

public interface Parser {
	
	public void init();
    public void setInput(InputStream istream);
    public Boolean parse();
    
    
 }
