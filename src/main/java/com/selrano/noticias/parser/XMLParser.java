/*
 * Marker interface for XML parsers, adding nothing to Parser.
 */
package com.selrano.noticias.parser;

public interface XMLParser extends Parser {

}
