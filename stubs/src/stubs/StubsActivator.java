/*
 * Activator of the stand-ins bundle: registers the stand-in services, a ChannelsManager that prints
 * on the console, a ResourceProvider reading the properties files of the folder named by the
 * setting "wgui.resources.dir" (default "resources"), and a SimpleLogin with the users of the
 * setting "wgui.users" ("user:password,...").
 */
package stubs;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.welnetra.services.webfw.channel.ChannelsManager;

import com.zalnoren.mbs.services.useradmin.SimpleLogin;
import com.zalnoren.util.resprovider.ResourceProvider;

public class StubsActivator implements BundleActivator {

    public void start(BundleContext bc) throws Exception {
        bc.registerService(ChannelsManager.class.getName(), new ConsoleChannelsManager(), null);
        String dir = bc.getProperty("wgui.resources.dir");
        bc.registerService(ResourceProvider.class.getName(),
                new PropertiesResourceProvider(new File(dir == null ? "resources" : dir)), null);
        bc.registerService(SimpleLogin.class.getName(), new SettingsSimpleLogin(bc.getProperty("wgui.users")), null);
    }

    public void stop(BundleContext bc) throws Exception {
    }
}
