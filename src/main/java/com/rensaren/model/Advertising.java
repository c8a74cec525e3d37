/*
 * Holds one advertisement's name, picture, link and content, all as strings.
 */
package com.rensaren.model;

public class Advertising {
    public String id;
    public String advertisingName;
    public String advertisingPicture;
    public String linkUrl;
    public String advertisingContent;
}
