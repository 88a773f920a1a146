/*
 * Keeps a stack of idle resources made by a ResourceFactory and lends them out, creating new ones
 * while the count of created resources, size, is below maxSize. Returned resources stay idle up to
 * maxFree and are otherwise freed through the factory, which lowers size. clear frees every idle
 * resource but not those on loan.
 */
package com.syveza.core.util;

import com.syveza.core.TraceMgr;

import java.util.List;
import java.util.Vector;

/**
 * ResourcePool is a generic resource pool that can be initialized by any resource factory that 
 * implement ResourceFactory interface.
 */
public class ResourcePool {

	/**
	 * Creates nothing up front and keeps every returned resource idle, since maxFree is
	 * Integer.MAX_VALUE.
	 */
	public ResourcePool(ResourceFactory factory, int maxSize) throws Exception {
		this(factory, 0, maxSize, Integer.MAX_VALUE);
	}

	public ResourcePool(
		ResourceFactory factory, 
		int initSize, 
		int maxSize, 
		int maxFree) throws Exception {
			this.factory = factory;
			this.maxSize = maxSize;
			this.maxFree = maxFree;
			for ( int i = 0; i < initSize; i++ ) {
				resources.add(this.factory.createResource());
				size++;
			}
	}
	
	/**
	 * The most recently returned resource is handed out first. With none idle and size at maxSize
	 * an exception is thrown; if createResource throws, size is not raised.
	 */
	public synchronized Object getResource() throws Exception {
		synchronized (resources) {
			if ( resources.size() > 0 )
				return resources.remove(resources.size()-1);
		}
		if ( size < maxSize ) {
			Object result = factory.createResource();
			size++;
			TraceMgr.trace(this, "Created a new resource in " + getName() +  ", size = " + size, 6);
			return result;
		}
		throw new Exception ("No more resources available in pool " + getName() + " maximum number of " + getMaxSize() + " is reached");
	}
	
	/**
	 * With maxFree 0 each returned resource is freed at once, so each later getResource call
	 * creates a new one.
	 */
	public synchronized void putResource(Object resource) throws Exception {
		if ( resources.size() < maxFree ) {
			resources.add(resource);
		}
		else {
			factory.freeResource(resource);
			size--;
			TraceMgr.trace(this, "Freed a resource in " + getName() + ", size = " + size, 6);
		}
	}
	
	public int getAvailableResourceCount() {
		return resources.size();
	}

	public int getAllocatedResourceCount() {
		return size;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * size drops once per freed idle resource, so afterwards it counts only resources still on
	 * loan.
	 */
	public synchronized void clear() throws Exception {
		while ( resources.size() > 0 ) {
			Object resource = resources.remove(resources.size()-1);
			factory.freeResource(resource);
			size--;
			TraceMgr.trace(this, "clear resource in " + this.name, 2);
		}
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	protected List resources = new Vector();
	protected ResourceFactory factory;
	protected int maxSize;
	protected int maxFree = 5;
	protected int size;
	protected String name = "<unnamed pool>";

}
