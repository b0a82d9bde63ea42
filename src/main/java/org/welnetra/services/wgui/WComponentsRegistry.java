package org.welnetra.services.wgui;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingListener;

/**
 * Interface for holding all Web Components.
 */
public interface WComponentsRegistry extends HttpSessionBindingListener
{

	/**
	 * Lists all WComponents that are bound to this registry. The result is not
	 * ordered; the order is not guaranteed to remain the same during the
	 * different invocations and that depends on the actual implementation and
	 * configuration of the respected DataSource.
	 * 
	 * @return an Enumeration of all WComponents bound to the registry
	 */
	public Enumeration listAll();

	/**
	 * Finds only the WComponents with the given id number. The returned result
	 * set is not ordered; the order is not guarantied to be the same for the
	 * different invocations and that depends on the actual implementation and
	 * configuration of the respected DataSource.
	 * 
	 * @param cmpId
	 *            the id to search.
	 * 
	 * @return an Enumeration of the elements bound to the registry with the
	 *         given id number or an empty Enumeration if there are not such (no
	 *         nulls)
	 */
	public Enumeration find(int cmpId);

	/**
	 * Finds WComponents with the given id number. It may return either only the
	 * top level WComponents or the WComponents in all levels with the given id
	 * number. The returned result set is not ordered; the order is not
	 * guarantied to be the same for the different invocations and that depends
	 * on the actual implementation and configuration of the respected
	 * DataSource.
	 * 
	 * @param cmpId
	 *            the id to search.
	 * @param topLevelOnly
	 *            make search only on the first top level of components or on all
	 *            levels.
	 * 
	 * @return an Enumeration of the components bound to the registry with the
	 *         given id number or an empty Enumeration if there are just not
	 *         (no nulls)
	 */
	public Enumeration find(int cmpId, boolean topLevelOnly);

	/**
	 * The same as &lt;code&gt;find(id, true)&lt;/code&gt;. Useful when the
	 * developer expects and will use for further processing only one element
	 * with the given id. For example - buttons, lists, etc.
	 * 
	 * @param cmpId
	 *            the id to search.
	 * 
	 * @return null if there are not elements with this id number bound to the
	 *         registry, the only one element otherwise.
	 */
	public WComponent findFirst(int cmpId);

	/**
	 * The same as &lt;code&gt;find(id, justTopLevels)&lt;/code&gt;, but returns only
	 * first object of this id.
	 * 
	 * @param cmpId
	 *            the id number to search.
	 * 
	 * @param topLevelOnly
	 *            make search on the first top level of components or on all levels.
	 * 
	 * @return null if there are not elements with this id number bound to the
	 *         registry, the only one element otherwise.
	 */
	public WComponent findFirst(int cmpId, boolean topLevelOnly);

	/**
	 * Finds this exact component in this registry.
	 * 
	 * @param cmpId
	 *            the id number of the searched component.
	 * @param instanceId
	 *            the id number of the instance of this WComponent.
	 * 
	 * @return null if there are not elements with this id number bound to the
	 *         registry, the only one element otherwise.
	 */
	public WComponent find(int cmpId, String instanceId);

	/**
	 * Finds this exact component in this registry.
	 * 
	 * @param cmpId
	 *            the id number of the searched component.
	 * @param instanceId
	 *            the id number of the instance of this component.
	 * @param topLevelOnly
	 *            search in the first level or on all levels.
	 * 
	 * @return null if there are not elements with this id number bound to the
	 *         registry, the only one element otherwise.
	 */
	public WComponent find(int cmpId, String instanceId, boolean topLevelOnly);

	/**
	 * It is supposed to return the
	 * WComponents held in the registry as a vector of WComponent objects. It is
	 * up to the actual implementation whether the list should be immutable or
	 * not. In the later case it is not guarantied what will happen if the end of
	 * the vector is considered to be reached. If the list returned is to be
	 * change, one should be careful and do it with sufficient knowledge about
	 * the end effect. For example if one tries to add components to it and the
	 * whole process of listing is running at that moment the vector's
	 * &lt;code&gt;elementAt&lt;/code&gt; exception will cause problems for this part
	 * of the code "responsible" for listing all elements in the Registry.
	 * 
	 * @return a vector with WComponents.
	 */
	public Vector getComponents();
}
