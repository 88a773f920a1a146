package com.syveza.core.util;

/**
 * Creates and frees the resources held by a ResourcePool.
 */
public interface ResourceFactory {
        /**
         * Called only while the pool holds fewer than maxSize resources. freeResource is called on
         * overflow past maxFree and on clear.
         */
        Object createResource() throws Exception;        
	void freeResource (Object resource) throws Exception;
}
