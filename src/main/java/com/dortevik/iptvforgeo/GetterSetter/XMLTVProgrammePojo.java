/*
 * One <programme> element of the XMLTV document: the start, stop and channel attributes and the
 * <title> and <desc> texts.
 */
package com.dortevik.iptvforgeo.GetterSetter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "programme", strict = false)
public class XMLTVProgrammePojo {

    @Attribute(name = "start", required = false)
    public String start;

    @Attribute(name = "stop", required = false)
    public String stop;

    @Attribute(name = "channel", required = false)
    public String channel;

    @Element(name = "title", required = false)
    public String title;

    @Element(name = "desc", required = false)
    public String desc;
}
