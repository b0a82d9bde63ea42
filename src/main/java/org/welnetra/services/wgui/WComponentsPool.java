package org.welnetra.services.wgui;

import com.zalnoren.util.hash.HashObjIntS;
import com.zalnoren.util.pool.ObjectCreator;
import com.zalnoren.util.pool.ObjectPool;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class WComponentsPool
{

	/**
	 * Constants that take part of creating and initializing the component pools
	 */
	private static final int COMPONENT_POOL_INIT_SIZE = 2;
	private static final int COMPONENT_POOL_LOAD_FACTOR = 5;
	private static final int COMPONENT_POOL_MINIMUM_FILL = 2;
	private static final int COMPONENT_CACHE_INIT_SIZE = 16;

	/**
	 * Simple implementation of singleton pattern.
	 */
	private static WComponentsPool componentsPool;

	/**
	 * Cached component pools
	 */
	private Hashtable componentPools;

	/**
	 * Maximum sizes for component pools
	 */
	private HashObjIntS componentPoolsMaximumSizes;

	/**
	 * Private constructor
	 */
	private WComponentsPool()
	{}

	/**
	 * Returns single instance of the component pools 
	 */
	public static WComponentsPool getInstance()
	{
		// Creation is not synchronized, so concurrent first calls may each build their own
		// instance.
		if (componentsPool == null)
		{
			componentsPool = new WComponentsPool();
		}
		return componentsPool;
	}

	/**
	 * Sets maximum component pool sizes
	 */
	public void setMaximumSizes(String[] componentSizes)
	{
		if (componentPoolsMaximumSizes == null)
		{
			// Each entry is "className,maxSize" or just "className"; a missing or unparsable size
			// falls back to 10. For example, "a.B, 20" maps a.B to 20.
			componentPoolsMaximumSizes = new HashObjIntS(componentSizes.length);
		}
		else
		{
			componentPoolsMaximumSizes.removeAll();
		}

		for (int i = 0; i < componentSizes.length; i++)
		{
			int ind = componentSizes[i].indexOf(',');
			int maxSize = 10;
			if (ind != -1)
			{
				try
				{
					maxSize = Integer.parseInt(componentSizes[i].substring(ind + 1).trim());
				}
				catch (NumberFormatException e)
				{
					// wrong sizes, make default: 10
					e.printStackTrace();
				}

				componentPoolsMaximumSizes.put(componentSizes[i].substring(0, ind).trim(), maxSize);
			}
			else
			{
				// Without a comma, the whole untrimmed string becomes the key.
				componentPoolsMaximumSizes.put(componentSizes[i], maxSize);				
			}
		}
	}

	/**
	 * Gets web component instance of the specified type.
	 * 
	 * @param clazzName Fully qualified name of web component type
	 * @param id Id of the newly created component
	 * @param instanceId Instance id of newly created component
	 * @return Web component instance of specified type
	 */
	public WComponent getWComponent(String clazzName, int id, String instanceId) throws Exception
	{
		// Get the name of the component that is requested
		if (clazzName == null)
		{
			return null; // no such component
		}

		WebComponentsPool pool = null;
		WebComponentsCreator wcc = null;

		WComponent retrieved = null;

		if (componentPools != null)
		{
			pool = (WebComponentsPool) componentPools.get(clazzName);
		}

		// Get the proper pool to obtain objects
		// check by name
		if (pool != null)
		{
			wcc = pool.getWebComponentsCreator();

			// The shared creator is given the requested id and instance id before taking from the pool,
			// so a newly created instance is built with these values.
			wcc.componentId = id;
			wcc.instanceId = instanceId;

			retrieved = (WComponent) pool.getObject();
			if (retrieved != null)
			{
				// A pooled instance is reinitialised with the new id and instance id because it may
				// have been used before.
				retrieved.initComponent(id, instanceId);
			}
		}
		else
		{
			wcc = new WebComponentsCreator(clazzName);
			wcc.componentId = id;
			wcc.instanceId = instanceId;

			int maxSize = 10;
			try
			{
				// A class with no configured size, or no size table at all, falls back to the
				// default of 10.
				if (componentPoolsMaximumSizes != null)
				{
					maxSize = componentPoolsMaximumSizes.get(clazzName);
				}
			}
			catch (NoSuchElementException e)
			{
				// wrong sizes specified, make default : 10
				e.printStackTrace();
			}

			// The initial size is maxSize divided by the load factor using integer division, so a
			// maximum below 5 gives an initial size of 0.
			pool =
			    new WebComponentsPool(this, wcc, maxSize / COMPONENT_POOL_LOAD_FACTOR
											, 
										  COMPONENT_POOL_LOAD_FACTOR,
										  COMPONENT_POOL_MINIMUM_FILL);

			if (componentPools == null)
			{
				componentPools = new Hashtable(COMPONENT_CACHE_INIT_SIZE);
			}
			componentPools.put(clazzName, pool);
		}

		// When the pool is new or hands back nothing, an instance is created directly; it may be
		// null if reflection fails.
		if (retrieved == null)
		{
			// the instance is not obtained from the pool (not free in pool)
			retrieved = (WComponent) wcc.getInstance();
		}

		return retrieved;
	}

	/**
	 * Releases retrieved object to the pool and cleans the attributes
	 * 
	 */
	public void releaseWComponent(WComponent wComponent)
	{
		// A null argument clears every pool and drops them all, instead of releasing one
		// component.
		if (wComponent != null)
		{
			wComponent.release();

			//find pool
			if (componentPools != null)
			{
			  // Pools are keyed by the runtime class name, so a component is only returned to a
			  // pool when getWComponent was called with that exact name.
			  String type = wComponent.getClass().getName();
			  ObjectPool pool = (ObjectPool) componentPools.get(type);

			   if (pool != null)
			   {
				  pool.releaseObject(wComponent);
			   }
			}
		}
		// clear all pools
		else
		{
			if (componentPools != null)
			{
				for (Enumeration e = componentPools.elements(); 
							e.hasMoreElements();)
				{
					WebComponentsPool pool = (WebComponentsPool) e.nextElement();
					pool.clear();
				}
				componentPools.clear();
			}
		}
	}

	public void dispose()
	{
		if (componentPools != null)
		{
		  componentPools.clear();
		}
	}

	// web components pool
	private final static class WebComponentsPool extends ObjectPool
	{
		private final WComponentsPool owner;
		public WebComponentsPool(
			WComponentsPool owner,
			ObjectCreator oc,
			int size,
			int factor,
			int minimumFill)
		{
			super(oc, size, factor, minimumFill);
			this.owner = owner;
		}

		public WebComponentsCreator getWebComponentsCreator()
		{
			return (WebComponentsCreator) oc;
		}
	}

	/** The object creator for component pools
	 */
	private final class WebComponentsCreator implements ObjectCreator
	{
		/**
		 * Qualified name of the web component class
		 */
		private String clazzName;

		/**
		 * Id of the created component
		 */
		int componentId;

		/**
		 * Instance id of the created component
		 */
		String instanceId;

		/**
		 * Creates new default web component instance creator
		 * @param clazzName qualified name of the web component class
		 */
		public WebComponentsCreator(String clazzName)
		{
			this.clazzName = clazzName;

		}

		/**
		 * Returns new instance of WebComponent.
		 */
		public Object getInstance() throws Exception
		{
			if (clazzName == null)
			{
				return null; // no such component
			}
			try
			{
				// The component class must declare an (int, String) constructor; any reflection
				// failure makes this return null instead of throwing.
				Constructor wcc =
				    Class.forName(clazzName).getDeclaredConstructor(Integer.TYPE, String.class);

				Object res = wcc.newInstance(new Object[]
											 {
											 new Integer(componentId),
											 instanceId});

				return res;
			}
			catch (Exception notFound)
			{
				return null;
			}
		}
	}
}
