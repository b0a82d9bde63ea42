/*
 * Tracks the channel dispatcher and component registry services, plus any services a subclass adds
 * to the filter, for the life of the bundle. The tracker calls back into this object. The two
 * known services are stored in public static fields and set to null when removed. Every other
 * tracked service goes to the handle hooks. start opens the tracker before internalStart, so
 * existing matching services are usually already delivered when a subclass starts. stop closes the
 * tracker before internalStop.
 */
package org.welnetra.services.wgui.util;

import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.channel.ChannelDispatcher;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public abstract class WGUIActivator implements BundleActivator, ServiceTrackerCustomizer {
  /**
   * The OR group is left open here so subclass terms can be appended before SERVICES_FILTER_SUFFIX
   * closes it.
   */
  private static final String SERVICES_FILTER_PREFIX =
    new StringBuffer().append("(|(").
      append(Constants.OBJECTCLASS).
      append('=').
      append(ChannelDispatcher.class.getName()).
      append(')').
      append('(').
      append(Constants.OBJECTCLASS).
      append('=').
      append(WComponentsRegistry.class.getName()).
      append(')').toString();
  private static final char SERVICES_FILTER_SUFFIX = ')';

  private ServiceTracker wguiTracker;
  protected BundleContext bc;

  /**
   * Static, so these are shared across all subclasses loaded by the same class loader, and the
   * latest service delivered replaces the previous one.
   */
  public static WComponentsRegistry registry;
  public static ChannelDispatcher dispatcher;

  @Override
  public final void start(BundleContext bc) throws Exception {
    // Must be set before the tracker opens, because opening can call addingService, which needs
    // bc.
    this.bc = bc;

    // init wguiTracker with appropriate filter.
    try {
      final String filter = getServicesFilter();
      wguiTracker = new ServiceTracker(bc, bc.createFilter(filter), this);
    } catch (InvalidSyntaxException shouldNotHappen) {
      throw new BundleException("Invalid channel dispatcher filter syntax!!!", shouldNotHappen);
    }
    // Opening the tracker delivers already-registered matching services through addingService.
    wguiTracker.open();
    internalStart(bc);
  }

  @Override
  public final void stop(BundleContext bc) throws Exception {
    if (wguiTracker != null) {
      wguiTracker.close();
    }
    internalStop (bc);
  }

  public abstract void internalStart(BundleContext bc) throws Exception ;

  public abstract void internalStop(BundleContext bc) throws Exception ;

  @Override
  public Object addingService(ServiceReference ref) {
    Object service = bc.getService(ref);
    if (service instanceof ChannelDispatcher) {
      dispatcher = (ChannelDispatcher) service;
    } else if (service instanceof WComponentsRegistry) {
      registry = (WComponentsRegistry) service;
    } else {
      // Any service matched only by the subclass's additional filter ends up here.
      handleAddingService(service);
    }
    return service;
  }

  @Override
  public void modifiedService(ServiceReference ref, Object service) {
    if (service instanceof ChannelDispatcher) {
      dispatcher = (ChannelDispatcher) service;
    } else if (service instanceof WComponentsRegistry) {
      registry = (WComponentsRegistry) service;
    } else {
      handleModifiedService(ref, service);
    }
  }

  @Override
  public void removedService(ServiceReference ref, Object service) {
    if (service instanceof ChannelDispatcher) {
      dispatcher = null;
    } else if (service instanceof WComponentsRegistry) {
      registry = null;
    } else {
      handleRemovedService(ref, service);
    }
    // Releases the reference obtained by bc.getService in addingService for every tracked service.
    bc.ungetService(ref);
  }

  /**
   * @return <code>String</code> represents additional filter for services, or null
   * if there aren't additional services.
   */
  protected String getAdditionalServicesFilter() {
    return null;
  }

  // the filter is the prefix "(|(objectClass=...)(objectClass=...)" followed by
  // the additional services filter (if any) and the closing ')' symbol
  private String getServicesFilter() {
    // For example, "(objectClass=a.B)" gives the prefix plus "(objectClass=a.B))", while null
    // leaves only the two built-in terms.
    String add = getAdditionalServicesFilter();
    if (add == null) {
      add = "";
    }
    return new StringBuffer().append(SERVICES_FILTER_PREFIX).append(add).append(SERVICES_FILTER_SUFFIX).toString();
  }

  protected void handleAddingService(Object service) {
  }

  protected void handleModifiedService(ServiceReference ref, Object service) {
  }

  protected void handleRemovedService(ServiceReference ref, Object service) {
  }

}
