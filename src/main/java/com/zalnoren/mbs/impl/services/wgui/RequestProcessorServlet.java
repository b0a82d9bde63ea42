/*
 * Runs one web GUI request from start to finish. It finds the target component from the cId and
 * iId request parameters, builds the web event given by eId, checks that the event is applicable,
 * and dispatches it to the component's listeners. Form submissions first copy the submitted values
 * into the form's inputs. The view to show next comes from the form action, the event's forward or
 * error view, or the session's empty page. A view path starting with "/" is forwarded inside the
 * container; any other view is sent to the browser as a redirect.
 */
package com.zalnoren.mbs.impl.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.text.DateFormat;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.welnetra.services.wgui.IllegalEventException;
import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WComponentsRegistry;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.ChangeEvent;
import org.welnetra.services.wgui.event.ComponentEvent;
import org.welnetra.services.wgui.event.ContainerModelEvent;
import org.welnetra.services.wgui.event.ErrorEvent;
import org.welnetra.services.wgui.event.FocusEvent;
import org.welnetra.services.wgui.event.KeyEvent;
import org.welnetra.services.wgui.event.MouseEvent;
import org.welnetra.services.wgui.event.SelectionChangedEvent;
import org.welnetra.services.wgui.event.WEventsPool;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.event.WindowEvent;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.welnetra.services.wgui.lw.LWButton;
import org.welnetra.services.wgui.lw.LWCheckBox;
import org.welnetra.services.wgui.lw.LWRadio;
import org.welnetra.services.wgui.validator.ValidationException;

/**
 * Has no instance fields. Each call to service works only on its request, the session, the shared
 * registry and the events pool.
 */
public class RequestProcessorServlet extends HttpServlet {
	private static final long serialVersionUID = 3256723983100556342L;

	public static final String FRONT_CONTROLLER_HEADER = "[Front Controller]";
	
	public static final String REFERER_HTTP_HEADER = "referer";
	public static final String COMPONENT_ID_REQUEST_PARAMETER = "cId";
	public static final String EVENT_ID_REQUEST_PARAMETER = "eId";
	public static final String INPUT_VALUE_REQUEST_PARAMETER = "inputValue";
	
	private static final String PRAGMA_HTTP_HEADER = "Pragma";
	private static final String EXPIRES_HTTP_HEADER = "Expires";
	private static final String LAST_MODIFIED_HTTP_HEADER = "Last-Modified";
	private static final String CACHE_HTTP_HEADER = "Cache-Control";
	private static final String CONNECTION_HTTP_HEADER = "Connection";
	
	/**
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Reads the timing flag once, so the start, dispatch and end time stamps of one request
		// are either all logged or all skipped.
		boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
		if (isSystemTimeInfo) {
			WComponentsActivator.log.timeStamp("Request: " + request.getRequestURI(), true);
		}
		
		String forwardView = null;
		
		// Creates a session if none exists, so every later per-session call has a session id to
		// key its state by.
		HttpSession session = request.getSession();
		// the registry is bound into each session, so that it keeps the session table and
		// releases the session's values when the session ends
		if (session.getAttribute("wgui.registry") == null) {
			session.setAttribute("wgui.registry", WComponentsRegistryImpl.getInstance());
		}
		// May be null; a request that yields no other view then fails with the "Unable to find
		// forward view" ServletException.
		String emptyPage = (String)session.getAttribute("empty.response.attr.name");
		
		String sessionID =  session.getId();
		
		// Turn off any caching
		response.addHeader(PRAGMA_HTTP_HEADER, "no-cache");
		response.addHeader(EXPIRES_HTTP_HEADER, "-1");
		response.addHeader(LAST_MODIFIED_HTTP_HEADER, DateFormat.format());
		response.addHeader(CACHE_HTTP_HEADER, "private, no-cache, no-store, must-revalidate, max-age=0");
		// Replaces any Connection header already set, while the cache headers above are added
		// alongside existing ones.
		response.setHeader(CONNECTION_HTTP_HEADER, "close");
		
		// -1 marks a missing parameter; with eventId still -1 no event is dispatched and only the
		// view resolution below runs. A non-numeric cId or eId makes parseInt throw before any
		// event handling.
		int componentId = -1;
		int eventId = -1;
		String cmpId = request.getParameter(COMPONENT_ID_REQUEST_PARAMETER);
		if (cmpId != null) {
			componentId = Integer.parseInt(cmpId);
		}
		String instanceId = request.getParameter("iId");
		String eId = request.getParameter(EVENT_ID_REQUEST_PARAMETER);
		if (eId != null) {
			eventId = Integer.parseInt(eId);
		}
		String inputValue = request.getParameter(INPUT_VALUE_REQUEST_PARAMETER);
		
		WComponentsRegistry registry = WComponentsRegistryImpl.getInstance();
		// Tries the component instance named by iId first, then falls back to the component
		// registered without an instance id.
		WComponent cmp = registry.find(componentId, instanceId);
		if (cmp == null){
			cmp = registry.find(componentId, null);
		}
		
		if (WComponentsActivator.log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, cmp)) {
			String reqURI = request.getRequestURI().trim();
			String params = request.getQueryString();
			WComponentsActivator.log.debug(cmp, FRONT_CONTROLLER_HEADER, WComponentsLog.FRONT_CONTROLLER_LEVEL,
					"Request from " + reqURI + "?" + params + "\ncId " + cmpId + ", iId " + instanceId + ", eId " + eventId);
		}

		if (cmp != null) {
			if (eventId != -1) {
				WebEvent e = null;

				if (isSystemTimeInfo) {
					WComponentsActivator.log.timeStamp("Dispatching event id " + eventId);
				}
				
				try {
					// An inapplicable event is not dispatched. An ErrorEvent carrying an
					// IllegalEventException goes to the component instead, and the request is
					// forwarded to that event's error view.
					if (!isApplicable(eventId, cmp, sessionID)) {
						e = generateEvent(cmp, WebEvent.ERROR_EVENT_ID, null);
						IllegalEventException illegalStateEx = new IllegalEventException(cmp,
								"This event " + eventId + " is not applicable for component " + cmpId +
								" with instance " + instanceId + "!", eventId);
						ErrorEvent errorEvent = (ErrorEvent)e;
						errorEvent.setThrowable(illegalStateEx);
						cmp.dispatchEvent(e);
						forwardView = errorEvent.getErrorView();
						// Exposes the failure to the error view under the same request attribute
						// the catch block uses.
						request.setAttribute("exception.attr.name", illegalStateEx);
					} else {	
						e = generateEvent(cmp, eventId, inputValue);
						
						if (e != null) {
							e.setHttpServletRequest(request);
							// Submitted values are written into the form before its action is read
							// and before FORM_SUBMITTED is dispatched, so listeners see the new
							// values. A FORM_ACTION event on a component that is not a WForm is
							// neither dispatched nor given a view.
							if (eventId == ActionEvent.FORM_ACTION_EVENT_ID) {
								if (cmp instanceof WForm) {
									WForm wForm = (WForm)cmp;
									setFormValues(wForm, request, sessionID);
									// The session-specific action wins over the form's default
									// action.
									forwardView = wForm.getAction(sessionID);
									if (forwardView == null) {
										forwardView = wForm.getAction();
									}
									if (forwardView == null || "".equals(forwardView)) {
										forwardView = emptyPage;
									} else if (request.getQueryString() != null) {
										// Example: action "/app/view.jsp" with query "cId=3&eId=7"
										// gives "/app/view.jsp?cId=3&eId=7". The original query is
										// passed on to the view.
										forwardView = forwardView + "?" + request.getQueryString(); 
									}
									// the submit event is done with; a pooled one goes back to the pool
									releaseEvent(e);
									e = generateEvent(cmp, ActionEvent.FORM_SUBMITTED_EVENT_ID, inputValue);
									e.setHttpServletRequest(request);
									wForm.dispatchEvent(e);
									// A forward view set by a FORM_SUBMITTED listener overrides
									// the form action resolved above.
									String actionEventForwardView = ((ActionEvent)e).getForwardView();
									if (actionEventForwardView != null) {
										forwardView = actionEventForwardView;
									}
								}
							} else if (eventId == KeyEvent.KEY_TYPED_EVENT_ID || eventId == KeyEvent.KEY_PRESSED_EVENT_ID
										|| eventId == KeyEvent.KEY_RELEASED_EVENT_ID) {
								dispatchKeyEvent(cmp, (KeyEvent)e, request);
							} else if (eventId == WebEvent.CHANGE_EVENT_ID) {
								if (cmp instanceof WInput) {
									// With auto-update on, the submitted value is stored in the
									// session state before listeners run. Without it, the event is
									// still dispatched but the component's value is left
									// unchanged.
									boolean autoupdate = ((WInput)cmp).isAutoUpdate();
									if (autoupdate) {
										String changedValue = request.getParameter(INPUT_VALUE_REQUEST_PARAMETER);
										if (cmp instanceof WCheckBox) {
											((WCheckBox)cmp).setSelected(changedValue, sessionID);
										} else if (cmp instanceof WRadio) {
											((WRadio)cmp).setSelected(changedValue, sessionID);
										} else {
											((WInput)cmp).setValue(changedValue, sessionID);
										}
									}
									cmp.dispatchEvent(e);
									forwardView = ((ChangeEvent)e).getForwardView();
								} else if (cmp instanceof LWButton) {
									boolean autoupdate = ((LWButton)cmp).isAutoUpdate();
									if (autoupdate) {
										String changedValue = request.getParameter(INPUT_VALUE_REQUEST_PARAMETER);
										((LWButton)cmp).setSelected(changedValue, sessionID);
									}
									cmp.dispatchEvent(e);
									forwardView = ((ChangeEvent)e).getForwardView();
								}
							} else {
								// Visibility is updated and the change mask reset before dispatch,
								// so window listeners already see the new visibility for this
								// session.
								if (e.getID() == WindowEvent.WINDOW_OPENED_EVENT_ID) {
	    							cmp.setVisible(true, sessionID);
	    							WComponentWrapper.resetChangeMask(cmp, sessionID);
	    						} else if (e.getID() == WindowEvent.WINDOW_CLOSED_EVENT_ID) {
	    							cmp.setVisible(false, sessionID);
	    							WComponentWrapper.resetChangeMask(cmp, sessionID);
	    						}
								cmp.dispatchEvent(e);
								// Only action and change events carry a forward view; for any
								// other event the empty page is used.
								if (e instanceof ActionEvent) {
									forwardView = ((ActionEvent)e).getForwardView();
								} else if (e instanceof ChangeEvent) {
									forwardView = ((ChangeEvent)e).getForwardView();
								}
							}
						}
					}
					// Also reached when generateEvent returned null, which releaseEvent ignores.
					releaseEvent(e);
				} catch (Throwable t) {
					WComponentsActivator.log.error(cmp, FRONT_CONTROLLER_HEADER, WComponentsLog.FRONT_CONTROLLER_LEVEL,
						t.getMessage(), t);
					try {
						// The event the listener failed on goes back to the pool first. If pool
						// retrieval itself throws, e keeps its previous value, which may be a
						// non-error event or null, and the cast below would then fail.
						releaseEvent(e);
						e = generateEvent(cmp, WebEvent.ERROR_EVENT_ID, null);
					} catch (Exception ex) {
						// NOTE - should never happen, as it is valid error event type
						ex.printStackTrace();
					}
					// The error event always goes back to the component that failed, and its error
					// view becomes the response target.
					ErrorEvent errorEvent = (ErrorEvent)e;
					errorEvent.setThrowable(t);
					cmp.dispatchEvent(e);
					forwardView = errorEvent.getErrorView();
					request.setAttribute("exception.attr.name", t);
					
					releaseEvent(e);
				}

				if (isSystemTimeInfo) {
					WComponentsActivator.log.timeStamp("Dispatched event id " + eventId, true);
				}
			}
		} else {
			if (WComponentsActivator.log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, cmp)) {
				WComponentsActivator.log.debug(cmp, FRONT_CONTROLLER_HEADER, WComponentsLog.FRONT_CONTROLLER_LEVEL,
						"No web event available to fire.");
			}
		}

		// Falls back to the session's empty page when nothing set a view, including requests
		// without a known component or event.
		if (forwardView == null) {
			forwardView = emptyPage;
		}
		
		if (forwardView == null) {
			throw new ServletException("Unable to find forward view");
		}

		if (WComponentsActivator.log.isDebugOn(WComponentsLog.FRONT_CONTROLLER_LEVEL, cmp)) {
			WComponentsActivator.log.debug(cmp, FRONT_CONTROLLER_HEADER, WComponentsLog.FRONT_CONTROLLER_LEVEL, forwardView);
		}
		
		// Example: "/shop/list?x=1" gives the alias "/shop/list". Only the path part chooses the
		// web context, while the dispatcher receives the full view with its query.
		if (forwardView.startsWith("/")) {
			String servletAlias = forwardView;
			int i = forwardView.indexOf("?"); 
			if (i != -1) {
				servletAlias = forwardView.substring(0, i);
			}
			
			// getContext may return null when the container does not allow cross-context access or
			// knows no such path.
			ServletContext own = getServletConfig().getServletContext();
			ServletContext cnt = own.getContext(servletAlias);
			if (cnt == null) {
				throw new ServletException("Unable to find servlet context for: " + servletAlias);
			}
			// A view of this servlet's own web context is dispatched by its own context, which
			// knows the servlets registered beside it; the container's would dispatch to this
			// servlet again.
			if (own.getContextPath().equals(cnt.getContextPath())) {
				cnt = own;
			}
			RequestDispatcher rd = cnt.getRequestDispatcher(forwardView);
			if (rd == null) {
				throw new ServletException("Unable to find request dispatcher for: " + forwardView);
			}
			rd.forward(request, response);
		} else {
			// A view that does not start with "/" goes back to the browser as a redirect, which
			// ends this request without a forward.
			response.sendRedirect(forwardView);
		}

		if (isSystemTimeInfo) {
			WComponentsActivator.log.timeStamp("End of request: " + request.getRequestURI(), true);
		}
		
   	}
	
	/**
	 * Returns <code>true</code> if the fired event is applicable to the 
	 * given component and <code>false</code> otherwise. An event is 
	 * applicable to a given component if this component is enabled, 
	 * visible and not readonly; events with ids above 500 and focus 
	 * events are also applicable to disabled or readonly components.
	 * @param eventId a value corresponding to an event id as defined in
	 * {@link org.welnetra.services.wgui.event.WebEvent}
	 * @param cmp the component to which the event is fired
	 * @param sessionId an id of the session
	 * @return <code>true</code> if the event is applicable and
	 * <code>false</code> otherwise
	 */
	protected boolean isApplicable(int eventId, WComponent cmp, String sessionId) {
		// Checks run in order: enabled, then visible, then readonly for WInput. A disabled
		// component therefore answers for events above MOUSE_EVENT_ID and for focus events without
		// its visibility being checked.
		boolean isEnabled = false;
		// When checkEnabled reports session-specific state, that state is used; otherwise the
		// component's default enabled flag applies.
		if (cmp.checkEnabled(sessionId)) {
			isEnabled = cmp.isEnabled(sessionId);
		} else {
			isEnabled = cmp.isEnabled();
		}
		
		// the component is disabled
		if (!isEnabled) {
			 // but it is an event with id above 500 -> it's applicable 
			if (eventId > WebEvent.MOUSE_EVENT_ID) {
				return true;
			}
			// but it is a focus event -> it's applicable 
			else if(eventId > WebEvent.FOCUS_EVENT_ID && eventId < WebEvent.CHANGE_EVENT_ID) {
				return true;
			} else {
				return false;
			}
		}
		
		boolean isVisible = false;
		if (cmp.checkVisibility(sessionId)) {
			isVisible = cmp.isVisible(sessionId);
		} else {
			isVisible = cmp.isVisible();
		}
		
		// no visible nor changed client side visibility
		if (!isVisible
				&& (eventId != WindowEvent.WINDOW_OPENED_EVENT_ID && eventId != WindowEvent.WINDOW_CLOSED_EVENT_ID)) {
			return false;
		}
		
		// check readonly only for WInput components
		if (cmp instanceof WInput) {
			WInput wInput = (WInput) cmp;
			boolean isReadOnly = false;
			if (wInput.checkReadonly(sessionId)) {
				isReadOnly = wInput.isReadonly(sessionId);
			} else {
				isReadOnly = wInput.isReadonly();
			}
			
			if (isReadOnly) {
				// but it is an event with id above 500 -> it's applicable 
				if (eventId > WebEvent.MOUSE_EVENT_ID) {
					return true;
				}
				// but it is a focus event -> it's applicable 
				else if(eventId > WebEvent.FOCUS_EVENT_ID && eventId < WebEvent.CHANGE_EVENT_ID) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		// Reached only by a component that is enabled, visible and, if it is a WInput, not
		// readonly.
		return true;
	}

	/**
	 * Picks the event class from the range eventId falls in, testing ranges from the highest down,
	 * so each id maps to the first range whose lower bound it passes. Events come from the pool
	 * when one is configured and are constructed otherwise. An id not above ACTION_EVENT_ID
	 * matches no range and gives null. Only change events receive inputValue.
	 */
	public static WebEvent generateEvent(WComponent cmp, int eventId, String inputValue) throws Exception {
		WebEvent e = null;
		if (WComponentsActivator.hasEventsPool) {
			WEventsPool pool = WEventsPool.getInstance();
			if (eventId > WebEvent.WINDOW_EVENT_ID) {
				e = pool.getWebEvent(WindowEvent.class.getName(), cmp, eventId);
			} else if (eventId >= WebEvent.ERROR_EVENT_ID) {
				e = pool.getWebEvent(ErrorEvent.class.getName(), cmp, eventId);
			} else if (eventId > WebEvent.CONTAINER_MODEL_EVENT_ID) {
				e = pool.getWebEvent(ContainerModelEvent.class.getName(), cmp, eventId);
			} else if (eventId > WebEvent.COMPONENT_EVENT_ID) {
				e = pool.getWebEvent(ComponentEvent.class.getName(), cmp, eventId);
			} else if (eventId > WebEvent.MOUSE_EVENT_ID) {
				e = pool.getWebEvent(MouseEvent.class.getName(), cmp, eventId);
			} else if (eventId > WebEvent.KEY_EVENT_ID) {
				e = pool.getWebEvent(KeyEvent.class.getName(), cmp, eventId);
			} else if (eventId >= WebEvent.SELECTION_CHANGE_EVENT_ID) {
				e = pool.getWebEvent(SelectionChangedEvent.class.getName(), cmp, eventId);
			} else if (eventId >= WebEvent.CHANGE_EVENT_ID) {
				// The cast depends on the pool returning an instance of the class name it was
				// given.
				ChangeEvent ce = (ChangeEvent)pool.getWebEvent(ChangeEvent.class.getName(), cmp, eventId);
				ce.setValue(inputValue);
				e = ce;
			} else if (eventId > WebEvent.FOCUS_EVENT_ID) {
				e = pool.getWebEvent(FocusEvent.class.getName(), cmp, eventId);
			} else if (eventId > WebEvent.ACTION_EVENT_ID) {
				e = pool.getWebEvent(ActionEvent.class.getName(), cmp, eventId);
			}
		} else {
			if (eventId > WebEvent.WINDOW_EVENT_ID) {
				e = new WindowEvent(cmp, eventId);
			} else if (eventId >= WebEvent.ERROR_EVENT_ID) {
				e = new ErrorEvent(cmp, eventId);
			} else if (eventId > WebEvent.CONTAINER_MODEL_EVENT_ID) {
				e = new ContainerModelEvent(cmp, eventId);
			} else if (eventId > WebEvent.COMPONENT_EVENT_ID) {
				e = new ComponentEvent(cmp, eventId);
			} else if (eventId > WebEvent.MOUSE_EVENT_ID) {
				e = new MouseEvent(cmp, eventId);
			} else if (eventId > WebEvent.KEY_EVENT_ID) {
				e = new KeyEvent(cmp, eventId);
			} else if (eventId >= WebEvent.SELECTION_CHANGE_EVENT_ID) {
				e = new SelectionChangedEvent(cmp, eventId);
			} else if (eventId >= WebEvent.CHANGE_EVENT_ID) {
				ChangeEvent ce = new ChangeEvent(cmp, eventId);
				ce.setValue(inputValue);
				e = ce;
			} else if (eventId > WebEvent.FOCUS_EVENT_ID) {
				e = new FocusEvent(cmp, eventId);
			} else if (eventId > WebEvent.ACTION_EVENT_ID) {
				e = new ActionEvent(cmp, eventId);
			} 
		}
		return e;
	}

	/**
	 * Gives a pooled event back to the events pool; without the pool it is left to the collector.
	 */
	private static void releaseEvent(WebEvent e) {
		// Skips null, which generateEvent returns for ids that match no range.
		if (e != null && WComponentsActivator.hasEventsPool) {
			WEventsPool.getInstance().releaseWebEvent(e);
		}
	}

	/**
	 * Builds the modifier mask from the altKey, ctrlKey and shiftKey parameters. Example:
	 * altKey=true, shiftKey=TRUE and no ctrlKey gives ALT_MASK | SHIFT_MASK, since the Boolean
	 * string parse ignores case. Any value other than "true", such as "yes", counts as false.
	 */
	private void dispatchKeyEvent(WComponent cmp, KeyEvent e, HttpServletRequest request) {
		// get appropriate int value for set of modifiers
		int keyMask = 0;
		// get the key code of the pressed key
		String sKey = request.getParameter("keyCode"); 
		// get modifiers keys
		String altKey = request.getParameter("altKey"); 
		String ctrlKey = request.getParameter("ctrlKey");
		String shiftKey = request.getParameter("shiftKey");
		
		if (altKey != null) {
			if (new Boolean(altKey).booleanValue()){
				keyMask = keyMask | KeyEvent.ALT_MASK;
			}
		}
		if (ctrlKey != null) {
			if (new Boolean(ctrlKey).booleanValue()) {
				keyMask = keyMask | KeyEvent.CTRL_MASK;
			}
		}
		if (shiftKey != null) {
			if (new Boolean(shiftKey).booleanValue()) {
				keyMask = keyMask | KeyEvent.SHIFT_MASK;
			}
		}

		// An empty mask leaves the event's existing modifiers unchanged instead of clearing them.
		if (keyMask != 0) {
			e.setModifiers(keyMask);
		}
		
		if (sKey != null) {
			// A non-numeric keyCode throws NumberFormatException here, before the event is
			// dispatched.
			e.setKeyCode(Integer.parseInt(sKey));
		}
		
		cmp.dispatchEvent(e);
	}

	/**
	 * Copies submitted parameters into each form input for this session, then records every
	 * request parameter as an input pair.
	 */
	protected void setFormValues(WForm form, HttpServletRequest request, String sessionId) {
		//set input components values
	    WResource[] wInputs = form.getInputs();
	    if (wInputs != null) {
	        for (int i = 0; i < wInputs.length; i++) {
	        	WResource element = wInputs[i];
	        	if (element != null) {
		        	try {
						// A WList's selection becomes the submitted values. Browsers send only the
						// selected options, so the session's options are deselected first.
						if (element instanceof WList) {
							WList wli = (WList) element;
							String iName = wli.getName();
							// An unnamed component is looked up by "_" plus its component id, for
							// example "_12" for component 12.
							if (iName == null) {
								iName = "_" + element.getComponentId();
							}
							Object[] value = request.getParameterValues(iName);
							wli.setSelection(new WOption[0], sessionId);
							wli.setValue(value, sessionId);
						} else if (element instanceof WInput) {
							WInput win = (WInput) element;
							String iName = win.getName();
							if (iName == null) {
								iName = "_" + element.getComponentId();
							}
							Object value = request.getParameter(iName);
							// A checkbox is selected exactly when its parameter was submitted, so
							// a missing parameter deselects it.
							if (win instanceof WCheckBox) {
								((WCheckBox) win).setSelected(value != null, sessionId);
							} else if (win instanceof WRadio) {
								WRadio wradio = (WRadio) win;
								Object wradioValue = wradio.getValue(sessionId);
								if (wradioValue == null) {
									wradioValue = wradio.getValue();
								}
								// A radio is selected only when the submitted value equals its own
								// value, preferring the session value; a radio of the same group
								// with a different value is deselected.
								wradio.setSelected(value != null && value.equals(wradioValue), sessionId);
							} else {
								win.setValue(value, sessionId);
							}
						}
						// Not chained with else, so an element that is both a WInput and a WButton
						// passes through both blocks.
						if (element instanceof WButton) {
							WButton wbu = (WButton) element;
							String iName = wbu.getName();
							if (iName == null) {
								iName = "_" + element.getComponentId();
							}
							Object value = request.getParameter(iName);
							if (wbu instanceof LWRadio) {
								// An LWRadio is selected when its parameter value equals its own
								// value, preferring the session value over the default. It is
								// never deselected here.
								Object lwrValue = wbu.getValue(sessionId);
								if (lwrValue == null) {
									lwrValue = wbu.getValue();
								}
								if (value != null && value.equals(lwrValue)) {
									((LWRadio) wbu).setSelected(true, sessionId);
								}
							} else {
								// A missing parameter leaves the LWCheckBox or button unchanged.
								// An LWCheckBox present with any value other than exactly "true"
								// is deselected.
								if (value != null) {
									if (wbu instanceof LWCheckBox) {
										((LWCheckBox) wbu).setSelected(
											value.equals("true"), sessionId
										);
									} else {
										wbu.setValue(value, sessionId);
									}
								}
							}
						}
		        	} catch (ValidationException ve) {
		        		// A ValidationException is logged against the form and the loop moves on,
		        		// so one invalid input does not stop the other inputs from being set.
		        		// Other exceptions leave the method.
		        		WComponentsActivator.log.error(form, FRONT_CONTROLLER_HEADER, WComponentsLog.FRONT_CONTROLLER_LEVEL,
		        				ve.getMessage(), ve);
		        	}
	        	}
	        }
	    }
	    
	    // read all parameters to set input pairs for forwards
	    Enumeration paramNames = request.getParameterNames();
	    // Cleared first, so the pairs hold only this request's parameters, including cId, eId and
	    // any query parameters.
	    form.clearInputPairs();
	    while(paramNames.hasMoreElements()) {
	    	String name = (String)paramNames.nextElement();
	    	String[] values = request.getParameterValues(name);
	    	form.addInputPair(name, values);
	    }
	}
}
