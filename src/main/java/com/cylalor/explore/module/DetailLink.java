/*
 * Serializable link record whose lans list, url and url2 fields map to same-named JSON keys.
 */
package com.cylalor.explore.module;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonField;

public class DetailLink implements Serializable {
    @JsonField("lans")
    public List<String> lans;
    @JsonField("url")
    public String url;
    @JsonField("url2")
    public String url2;
}
