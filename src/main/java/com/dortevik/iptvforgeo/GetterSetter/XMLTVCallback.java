/*
 * The root <tv> element of the panel's xmltv.php document, as Simple XML maps it: only the
 * <programme> elements are kept; <channel> and anything else is skipped.
 */
package com.dortevik.iptvforgeo.GetterSetter;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "tv", strict = false)
public class XMLTVCallback {

    @ElementList(entry = "programme", inline = true, required = false)
    public List<XMLTVProgrammePojo> programmes;
}
