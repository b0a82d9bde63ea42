/*
 * Stand-in for the maker's resource provider service: reads each resource type from the
 * properties files <type>_<locale>.properties (falling back to <type>.properties) of a folder,
 * trying the locales in their order, and formats the arguments with java.text.MessageFormat.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

import com.zalnoren.util.resprovider.ResourceProvider;

public class PropertiesResourceProvider implements ResourceProvider {

    private final File folder;

    public PropertiesResourceProvider(File folder) {
        this.folder = folder;
    }

    public Object getString(String[] resourceTypes, String key, Locale[] locales, Object[] args) {
        if (resourceTypes == null) {
            return null;
        }
        int n = locales == null ? 0 : locales.length;
        for (int t = 0; t < resourceTypes.length; t++) {
            for (int l = 0; l <= n; l++) {
                String name = l < n ? resourceTypes[t] + "_" + locales[l] : resourceTypes[t];
                String value = load(name).getProperty(key);
                if (value != null) {
                    return args == null ? value
                            : new MessageFormat(value, l < n ? locales[l] : Locale.getDefault()).format(args);
                }
            }
        }
        return null;
    }

    private Properties load(String name) {
        Properties p = new Properties();
        File f = new File(folder, name + ".properties");
        if (f.isFile()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }
}
