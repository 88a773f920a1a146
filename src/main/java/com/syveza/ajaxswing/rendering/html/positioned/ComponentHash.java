package com.syveza.ajaxswing.rendering.html.positioned;

/**
 * What AjaxPage keeps of a rendered component to compare with the next rendering: the id of its
 * parent (null for a window), the hash of its markup and the hash of its window.
 */
public class ComponentHash {

    public String parentId;
    public int hash;
    public Integer windowHash;

    public ComponentHash(String parentId, int hash, Integer windowHash) {
        this.parentId = parentId;
        this.hash = hash;
        this.windowHash = windowHash;
    }
}
