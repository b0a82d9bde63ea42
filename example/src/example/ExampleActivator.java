/*
 * Builds a WGUI form of five inputs, serves a plain HTML view of their values at "/example", and
 * pushes changed values to browsers subscribed to that view. internalStart wires the components,
 * the submit listener and a ChannelWriter for browser type 1. handleAddingService registers the
 * view servlet once an HttpService is tracked, and keeps a ChannelsManager for subscriptions. The
 * servlet, the listener and the writer all read state through value and selected, so a session's
 * own state wins over the shared one.
 */
package example;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.welnetra.services.webfw.channel.ChannelsManager;
import org.welnetra.services.wgui.WCheckBox;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WComponentWrapper;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WList;
import org.welnetra.services.wgui.WOption;
import org.welnetra.services.wgui.WRadio;
import org.welnetra.services.wgui.WResource;
import org.welnetra.services.wgui.WSelect;
import org.welnetra.services.wgui.WTextField;
import org.welnetra.services.wgui.channel.ChannelWriter;
import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.util.WGUIActivator;
import org.welnetra.services.wgui.validator.IntegerMinMaxValidator;

/**
 * A short application: a form at the view "/example" with a text field (0..150), a check box, two
 * radios and a multiple list. Submitting it posts to /wgui?cId=1&amp;eId=104; the form's listener
 * chooses the first radio when none is, then pushes the changed components to the page's channels.
 */
public class ExampleActivator extends WGUIActivator {

    static final String VIEW = "/example";
    /**
     * Shared by setPageAlias and the writer's BROWSER_TYPE_KEY so that both refer to the same
     * browser type.
     */
    static final int BROWSER_TYPE = 1;

    private WForm form;
    /**
     * Kept as a field because the submit listener falls back to selecting it.
     */
    private WRadio small;
    /**
     * Null until a ChannelsManager is tracked; while null, the servlet skips subscribing.
     */
    private ChannelsManager channels;
    /**
     * The service the view servlet is registered with; it is compared by identity when a service
     * goes away.
     */
    private HttpService http;

    public void internalStart(BundleContext bc) throws Exception {
        // Component ids are fixed here: form 1, text field 2, check box 3, radios 4 and 5, list 6,
        // options 7 to 9.
        form = new WForm(1);
        // an action without a leading "/" is a redirect: the browser comes back to the view
        form.setAction(VIEW.substring(1));
        WTextField age = new WTextField(2);
        age.setName("age");
        age.setValidator(new IntegerMinMaxValidator(0, 150));
        WCheckBox news = new WCheckBox(3);
        news.setName("news");
        // Both radios use the name "size", so they form one group with the values small and large.
        small = radio(4, "small");
        WList colors = new WList(6);
        colors.setName("colors");
        colors.setMultipleSelection(true);
        String[] names = {"red", "green", "blue"};
        for (int i = 0; i < names.length; i++) {
            // Option ids follow on from the list's id: red 7, green 8, blue 9.
            WOption option = new WOption(7 + i);
            option.setValue(names[i]);
            option.setText(names[i]);
            colors.addOption(option);
        }
        // Order matters: the listener reads getInputs()[3] as the large radio, which is the fourth
        // entry here.
        WResource[] inputs = {age, news, small, radio(5, "large"), colors};
        for (int i = 0; i < inputs.length; i++) {
            form.addInput(inputs[i]);
            // Tying each input to VIEW with browser type 1 is what lets toChannel find the
            // channels subscribed to "/example".
            WComponentWrapper.setPageAlias(inputs[i], VIEW, BROWSER_TYPE);
        }
        form.addFormActionListener(new FormActionListener() {
            // The mask lets only submissions reach this listener, so formReset is not called.
            public int getEventFilter() {
                return FORM_SUBMITTED_EVENT_MASK;
            }

            public void formSubmitted(ActionEvent e) {
                String sid = e.getHttpServletRequest().getSession().getId();
                // When neither radio is selected for this session, small becomes selected for this
                // session only, so the group is never left empty after a submit.
                if (!selected(small, sid) && !selected((WSelect) form.getInputs()[3], sid)) {
                    small.setSelected(true, sid);
                }
                // Pushes each component changed by this request, including a radio set just above,
                // to the channels of its page.
                dispatcher.toChannel();
            }

            public void formReset(ActionEvent e) {
            }
        });

        // This property ties the writer to browser type 1, the type given to setPageAlias above.
        Hashtable props = new Hashtable();
        props.put(ChannelWriter.BROWSER_TYPE_KEY, new Integer(BROWSER_TYPE));
        bc.registerService(ChannelWriter.class.getName(), new ChannelWriter() {
            public void writeToChannel(WComponent comp, String sid, Locale[] locales, StringBuffer out) {
                // Writes "id=value", for example "6=red,blue" for the list with red and blue
                // selected, or "4=true" for the small radio when it is selected.
                out.append(comp.getComponentId()).append('=').append(value((WInput) comp, sid));
            }
        }, props);
    }

    /**
     * Builds one radio of the "size" group with the given id and value.
     */
    private static WRadio radio(int id, String value) throws Exception {
        WRadio r = new WRadio(id);
        r.setName("size");
        r.setValue(value);
        return r;
    }

    /**
     * A session's own selection wins when checkSelected reports that one was set; otherwise the
     * shared selection applies. For example, a radio set with setSelected(true, sid) reads true
     * for that sid and its shared state for every other session.
     */
    static boolean selected(WSelect s, String sid) {
        return s.checkSelected(sid) ? s.isSelected(sid) : s.isSelected();
    }

    /** The input's value for the session: the selected state of a check box or radio, the selected options of a list. */
    static String value(WInput in, String sid) {
        // Check boxes and radios yield "true" or "false".
        if (in instanceof WCheckBox || in instanceof WRadio) {
            return String.valueOf(selected((WSelect) in, sid));
        }
        if (in instanceof WList) {
            StringBuffer sb = new StringBuffer();
            WInput[] options = ((WList) in).getOptions();
            for (int i = 0; i < options.length; i++) {
                // Null option slots are skipped, and selected values are joined with commas in
                // list order. So green alone gives "green", and no selection gives an empty
                // string.
                if (options[i] != null && selected((WSelect) options[i], sid)) {
                    sb.append(sb.length() > 0 ? "," : "").append(options[i].getValue());
                }
            }
            return sb.toString();
        }
        // For other inputs, such as the text field, the session value is used, else the shared
        // value; a field with neither prints "null".
        Object v = in.getValue(sid);
        return String.valueOf(v == null ? in.getValue() : v);
    }

    /**
     * Nothing is undone here; the view servlet is removed in handleRemovedService.
     */
    public void internalStop(BundleContext bc) throws Exception {
    }

    protected String getAdditionalServicesFilter() {
        // Two objectClass clauses, one for each kind of service handled below; how they are
        // combined is left to WGUIActivator.
        return "(objectClass=" + HttpService.class.getName() + ")(objectClass=" + ChannelsManager.class.getName() + ")";
    }

    protected void handleAddingService(Object service) {
        if (service instanceof ChannelsManager) {
            channels = (ChannelsManager) service;
        } else if (service instanceof HttpService) {
            http = (HttpService) service;
            try {
                // The view is only reachable once an HttpService is tracked. A failed registration
                // is printed and otherwise ignored, which leaves "/example" unserved.
                http.registerServlet(VIEW, new ViewServlet(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The view goes with the HttpService, before the tracker releases it. */
    protected void handleRemovedService(ServiceReference ref, Object service) {
        // The identity check means that another HttpService going away does not unregister the
        // view.
        if (service == http) {
            http.unregister(VIEW);
            http = null;
        }
    }

    /** Shows each input's value for the caller's session. */
    class ViewServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            HttpSession session = req.getSession();
            session.setAttribute("empty.response.attr.name", VIEW);
            if (channels != null) {
                // Subscribing the session to VIEW lets later toChannel pushes reach this browser;
                // without a ChannelsManager the page still renders but gets no pushes.
                channels.subscribe(VIEW, session.getId());
            }
            resp.setContentType("text/html");
            PrintWriter out = resp.getWriter();
            // The form posts to the front controller with this form's component id (1) and event
            // id 104, which the class comment names as the submission.
            out.println("<form method=\"post\" action=\"/wgui?cId=" + form.getComponentId() + "&eId=104\">");
            WResource[] inputs = form.getInputs();
            for (int i = 0; i < inputs.length; i++) {
                // Only WInput entries are listed, each as name (id): value for the caller's
                // session, for example "age (2): 42".
                if (inputs[i] instanceof WInput) {
                    WInput in = (WInput) inputs[i];
                    out.println(in.getName() + " (" + in.getComponentId() + "): " + value(in, session.getId()) + "<br>");
                }
            }
            out.println("</form>");
        }
    }
}
