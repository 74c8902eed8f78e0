package com.zentatec.tools.multidist.parse;

import com.zentatec.tools.multidist.entity.Conf;

import java.io.FileNotFoundException;

/**
 * A parser.
 * 
 * 
 */
public interface Parser
{

    /**
     * Parses a file.
     * 
     * @param file
     *            the file to be parsed
     * @return a conf entity
     * @throws FileNotFoundException
     *             if the file was not found
     * @throws ParseException
     *             if the file could not be parsed
     */
    Conf parse(String file) throws FileNotFoundException, ParseException;

}
